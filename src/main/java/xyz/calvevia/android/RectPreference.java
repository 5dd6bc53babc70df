/*
 * Edits a rectangle as four integer settings stored under this preference's key with the suffixes
 * Left, Top, Right and Bottom, while the preference itself persists nothing. A click shows
 * RectPreferenceEditor as a dialog whose target is the hosting preference fragment, and the editor
 * embeds RectPreferenceSettings. That settings fragment builds four IntSpinBoxPreference rows that
 * copy range, step, format and unset handling from the outer preference and use its data store.
 * Closing the dialog calls notifyChanged, so RectSummaryProvider reads the four values again
 * through getValueText.
 */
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

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.pcsx3.app.R;

public class RectPreference extends Preference
{
  public static final class RectPreferenceEditor extends androidx.fragment.app.DialogFragment
  {
    /**
     * Passed to setTargetFragment when onClick shows the editor.
     */
    public static final int requestCode=0;

    public RectPreference preference_;

    /**
     * The fragment manager uses this constructor when it recreates the dialog, so preference_
     * stays null until onCreate looks it up again.
     */
    public RectPreferenceEditor()
    {
      super();
    }

    public RectPreferenceEditor(RectPreference preference)
    {
      super();

      preference_=preference;
      // The key is saved in the arguments so that a recreated editor can call findPreference with
      // it.
      Bundle args=new Bundle();
      args.putString("key", preference.getKey());
      setArguments(args);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
      // a restored editor finds its preference again by key in the fragment that showed it
      if (preference_ == null)
        preference_=((PreferenceFragmentCompat)getTargetFragment()).findPreference(requireArguments().getString("key"));
      super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_rect_preference_editor, container);
      TextView title = view.findViewById(R.id.title);
      // The null checks let the layout leave out the title or the close button.
      if (title != null)
        title.setText(preference_.getTitle());
      View close = view.findViewById(R.id.close);
      if (close != null)
        close.setOnClickListener(v -> dismiss());
      return view;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
      super.onDismiss(dialogInterface);
      // Makes the outer preference refresh, so its summary shows the values just edited.
      preference_.notifyChanged();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
      // Passes preference_ straight in; a recreated settings fragment instead reads it from this
      // parent in onCreatePreferences.
      getChildFragmentManager().beginTransaction()
        .replace(R.id.content, new RectPreferenceSettings(preference_))
        .commit();
    }
  }

  public static final class RectSummaryProvider implements androidx.preference.Preference.SummaryProvider {

    @Override
    public final CharSequence provideSummary(Preference preference) {
      RectPreference p = (RectPreference)preference;
      // Stored values 10, 20, 30 and 40 with format "%d" give "10/20/30/40"; an unset side shows
      // the follow-default text instead.
      return String.format("%s/%s/%s/%s", p.getValueText("Left"), p.getValueText("Top"), p.getValueText("Right"), p.getValueText("Bottom"));
    }

  }

  public static final class RectPreferenceSettings extends androidx.preference.PreferenceFragmentCompat
  {
    public RectPreference preference_;

    /**
     * When this constructor is used, preference_ is taken from the parent RectPreferenceEditor in
     * onCreatePreferences.
     */
    public RectPreferenceSettings(){
      super();
    }

    public RectPreferenceSettings(RectPreference preference){
      super();

      preference_=preference;
    }

    public final IntSpinBoxPreference createSpinBox(String key, int title)
    {
      IntSpinBoxPreference p=new IntSpinBoxPreference(getContext());
      // A preference key of "crop" and a suffix of "Left" give "cropLeft", the same key that
      // getValueText reads.
      p.setKey(preference_.getKey()+key);
      p.setTitle(title);
      p.setPersistent(true);
      p.minValue=preference_.minValue;
      p.maxValue=preference_.maxValue;
      p.stepValue=preference_.stepValue;
      p.setDefaultValue(0);
      p.valueFormat=preference_.valueFormat;
      p.showDefaultWhenUnset=preference_.showDefaultWhenUnset;
      return p;
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      if (preference_ == null)
        preference_=((RectPreferenceEditor)getParentFragment()).preference_;
      // The spin boxes read and write the outer preference's data store, the first place
      // getValueText looks.
      getPreferenceManager().setPreferenceDataStore(preference_.getPreferenceDataStore());
      final PreferenceScreen screen=getPreferenceManager().createPreferenceScreen(getContext());
      setPreferenceScreen(screen);

      screen.addPreference(createSpinBox("Left", R.string.rect_left));
      screen.addPreference(createSpinBox("Top", R.string.rect_top));
      screen.addPreference(createSpinBox("Right", R.string.rect_right));
      screen.addPreference(createSpinBox("Bottom", R.string.rect_bottom));
    }
  }

  /**
   * These defaults apply unless XML attributes override them in the constructor, and createSpinBox
   * copies them into each row.
   */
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
    // The composite key holds no value of its own; the values live only under the suffixed keys.
    setPersistent(false);
    setSummaryProvider(new RectSummaryProvider());

    final TypedArray a = context.obtainStyledAttributes(attr, R.styleable.RectPreference, defStyle, defStyleRes);
    minValue = a.getInt(R.styleable.RectPreference_minValue, minValue);
    maxValue = a.getInt(R.styleable.RectPreference_maxValue, maxValue);
    stepValue = a.getInt(R.styleable.RectPreference_stepValue, stepValue);
    showDefaultWhenUnset = a.getBoolean(R.styleable.RectPreference_showDefaultWhenUnset, showDefaultWhenUnset);
    // The format is replaced only when the attribute is present, so "%d" stays otherwise.
    String valueFormat = a.getString(R.styleable.RectPreference_valueFormat);
    if (valueFormat != null)
      this.valueFormat = valueFormat;
    a.recycle();
  }

  /**
   * Reads the suffixed key from the data store, or from shared preferences when there is no store,
   * and formats the value. With showDefaultWhenUnset, a missing value or a read error returns the
   * follow-default text. Otherwise the value defaults to 0. For example, a stored 25 with format
   * "%dpx" gives "25px".
   */
  public final String getValueText(String key)
  {
    Integer value = null;
    key=getKey()+key;
    if (showDefaultWhenUnset)
    {
      // Integer.MIN_VALUE marks an unset value, shown as "follow default"
      try {
        androidx.preference.PreferenceDataStore pds = getPreferenceDataStore();
        if (pds != null) {
          int r=pds.getInt(key, Integer.MIN_VALUE);
          if (r != Integer.MIN_VALUE)
            value = r;
        } else {
          int r = getPreferenceManager().getSharedPreferences().getInt(key, Integer.MIN_VALUE);
          if (r != Integer.MIN_VALUE)
            value = r;
        }
      } catch (Exception e) {
      }
    }
    else
    {
      try {
        androidx.preference.PreferenceDataStore pds = getPreferenceDataStore();
        if (pds != null) {
          value = pds.getInt(key, 0);
        } else {
          value = getPreferenceManager().getSharedPreferences().getInt(key,0);
        }
      } catch (Exception e) {
        value = 0;
      }
    }

    if (value == null)
      return getContext().getString(R.string.game_setting_follow_default);
    else
      return String.format(valueFormat, value);
  }

  @Override
  public final void onClick() {
    // Without an Activity context no dialog is shown.
    if (!(getContext() instanceof Activity))
      return;
    // The fragment that shows the preference screen acts as the dialog listener. Making it the
    // target lets a recreated editor cast it back and call findPreference.
    Fragment host=(Fragment)getPreferenceManager().getOnDisplayPreferenceDialogListener();
    RectPreferenceEditor f=new RectPreferenceEditor(this);
    f.setTargetFragment(host, RectPreferenceEditor.requestCode);
    f.show(host.getParentFragmentManager(), "RectPreferenceEditor");
  }
}
