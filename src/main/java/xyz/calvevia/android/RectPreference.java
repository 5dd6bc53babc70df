package xyz.calvevia.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.o_2;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.pcsx3.app.R;

public class RectPreference extends Preference
{
  public static final class RectPreferenceEditor extends androidx.fragment.app.m_2
  {
    public static final int requestCode=0;

    public RectPreference preference_;

    public RectPreferenceEditor(RectPreference preference)
    {
      super();

      preference_=preference;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_rect_preference_editor, container);
      TextView title = (TextView)view.findViewById(R.id.title);
      if (title != null)
        title.setText(preference_.k);
      View close = view.findViewById(R.id.close);
      if (close != null)
        close.setOnClickListener(v -> dismiss());
      return view;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
      super.onDismiss(dialogInterface);
      preference_.o();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
      final androidx.fragment.app.y fm = getChildFragmentManager();
      final androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fm);
      transaction.e(R.id.content, new RectPreferenceSettings(preference_));
      transaction.g();
    }
  }

  public static final class RectSummaryProvider implements androidx.preference.Preference.g_2 {

    @Override
    public final CharSequence a(Preference preference) {
      RectPreference p = (RectPreference)preference;
      return String.format("%s/%s/%s/%s", p.getValueText("Left"), p.getValueText("Top"), p.getValueText("Right"), p.getValueText("Bottom"));
    }

  }

  public static final class RectPreferenceSettings extends androidx.preference.b_2
  {
    public RectPreference preference_;

    public RectPreferenceSettings(RectPreference preference){
      super();

      preference_=preference;
    }

    public final IntSpinBoxPreference createSpinBox(String key, int title)
    {
      IntSpinBoxPreference p=new IntSpinBoxPreference(getContext());
      p.K(preference_.o+key);
      p.P(title);
      p.J();
      p.minValue=preference_.minValue;
      p.maxValue=preference_.maxValue;
      p.stepValue=preference_.stepValue;
      p.x=0;
      p.valueFormat=preference_.valueFormat;
      p.showDefaultWhenUnset=preference_.showDefaultWhenUnset;
      return p;
    }

    @Override
    public final void z(Bundle bundle, String s) {
      d0.setPreferenceDataStore(preference_.j());
      final PreferenceScreen screen=d0.createPreferenceScreen(getContext());
      A(screen);

      screen.W(createSpinBox("Left", R.string.rect_left));
      screen.W(createSpinBox("Top", R.string.rect_top));
      screen.W(createSpinBox("Right", R.string.rect_right));
      screen.W(createSpinBox("Bottom", R.string.rect_bottom));
    }
  }

  public int minValue=0;
  public int maxValue=100;
  public int stepValue=1;
  public boolean showDefaultWhenUnset=false;
  public String valueFormat="%d";

  public RectPreference(Context context) {
    this(context, null);
  }

  public RectPreference(Context context, AttributeSet attr) {
    this(context, attr, R.attr.dropdownPreferenceStyle);
  }

  public RectPreference(Context context, AttributeSet attr, int defStyle) {
    this(context, attr, defStyle, 0);
  }

  public RectPreference(Context context, AttributeSet attr, int defStyle, int defStyleRes) {
    super(context, attr, defStyle, defStyleRes);
    v = false;
    O(new RectSummaryProvider());

    final TypedArray a = context.obtainStyledAttributes(attr, n2.e_2.X, defStyle, defStyleRes);
    minValue = a.getInt(3, minValue);
    maxValue = a.getInt(2, maxValue);
    stepValue = a.getInt(1, stepValue);
    showDefaultWhenUnset = a.getBoolean(4, showDefaultWhenUnset);
    String valueFormat = a.getString(0);
    if (valueFormat != null)
      this.valueFormat = valueFormat;
    a.recycle();
  }

  public final String getValueText(String key)
  {
    Integer value = null;
    key=o+key;
    if (showDefaultWhenUnset)
    {
      // Integer.MIN_VALUE marks an unset value, shown as "follow default"
      try {
        c1.e_2 pds = j();
        if (pds != null) {
          int r=pds.c(key, Integer.MIN_VALUE);
          if (r != Integer.MIN_VALUE)
            value = r;
        } else {
          int r = d_3.getSharedPreferences().getInt(key, Integer.MIN_VALUE);
          if (r != Integer.MIN_VALUE)
            value = r;
        }
      } catch (Exception e) {
      }
    }
    else
    {
      try {
        c1.e_2 pds = j();
        if (pds != null) {
          value = pds.c(key, 0);
        } else {
          value = d_3.getSharedPreferences().getInt(key,0);
        }
      } catch (Exception e) {
        value = 0;
      }
    }

    if (value == null)
      return c.getString(R.string.game_setting_follow_default);
    else
      return String.format(valueFormat, value);
  }

  @Override
  public final void u() {
    if (!(c instanceof Activity))
      return;
    o_2 activity=(e.e_2)c;
    RectPreferenceEditor f=new RectPreferenceEditor(this);
    f.show(activity.v(), "RectPreferenceEditor");
  }
}
