/*
 * Lets the user pick a memory card type and a file name before creating a card. onCreate binds the
 * layout by hand, makes the name end in .ps2 as the user types, and gives each type button the
 * same checked listener. updateCreateButton enables Create only when selectedIndex is non-negative
 * and the name is not empty, and it runs after every name edit. Back and the home button both
 * finish with RESULT_CANCELED.
 */
package xyz.calvevia.android;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.android.material.button.MaterialButton;
import com.pcsx3.app.R;

import databinding.CreateMemoryCardBinding;
import ui.ActivityClickListener;
import ui.CardTypeCheckedListener;

public class CreateMemoryCardActivity extends androidx.appcompat.app.AppCompatActivity {
  public static final int DEFAULT_FLAGS = 0;

  public CreateMemoryCardBinding binding;
  public RadioButton[] fileTypeButtons;
  /**
   * -1 means no type is chosen yet, which keeps Create disabled.
   */
  public int selectedIndex = -1;
  public int lastIndex = -1;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    View view = getLayoutInflater().inflate(R.layout.activity_create_memory_card, null, false);

    // Bind the layout's views, failing on the first one that is missing.
    int missingId;
    MaterialButton create;
    RadioButton mcFile16MB;
    RadioButton mcFile32MB;
    RadioButton mcFile64MB;
    RadioButton mcFile8MB;
    RadioButton mcFolder;
    EditText name;
    // Each clause assigns missingId before its lookup, so the chain stops at the first null and
    // the message names that ID. For example, a missing mcFile32MB skips the lookups for
    // mcFile64MB, mcFile8MB, mcFolder and name.
    if ((create = view.findViewById(missingId = R.id.create)) == null
        || (mcFile16MB = view.findViewById(missingId = R.id.mcFile16MB)) == null
        || (mcFile32MB = view.findViewById(missingId = R.id.mcFile32MB)) == null
        || (mcFile64MB = view.findViewById(missingId = R.id.mcFile64MB)) == null
        || (mcFile8MB = view.findViewById(missingId = R.id.mcFile8MB)) == null
        || (mcFolder = view.findViewById(missingId = R.id.mcFolder)) == null
        || (name = view.findViewById(missingId = R.id.name)) == null)
      throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(missingId));

    // The layout root must be a LinearLayout, or this cast fails.
    LinearLayout root = (LinearLayout) view;
    binding = new CreateMemoryCardBinding(root, create, mcFile16MB, mcFile32MB, mcFile64MB, mcFile8MB, mcFolder, name);
    setContentView(root);

    androidx.appcompat.app.ActionBar ab = getSupportActionBar();
    if (ab != null)
      ab.setDisplayHomeAsUpEnabled(true);

    binding.name.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        String filename = editable.toString();
        if (filename.length() > 0) {
          // Setting the text re-enters this callback with the new text, which then takes the else
          // branch. Example: typing "a" gives "a.ps2", and the second pass puts the cursor at 1,
          // before the extension, so further typing lands in the name.
          if (!filename.endsWith(".ps2")) {
            binding.name.setText(filename + ".ps2");
          } else {
            binding.name.setSelection(filename.length() - 4);
            // When only the extension is left, for example after the whole name is deleted, the
            // text is cleared; the next pass sees an empty string and changes nothing, so no bare
            // ".ps2" remains.
            if (filename.equals(".ps2"))
              binding.name.setText("");
          }
        }

        // Runs on every pass, nested ones included, so the button reflects the final text.
        updateCreateButton();
      }
    });

    fileTypeButtons = new RadioButton[]{
      binding.mcFile8MB, binding.mcFile16MB, binding.mcFile32MB, binding.mcFile64MB, binding.mcFolder
    };

    for (RadioButton fileTypeButton : fileTypeButtons)
      fileTypeButton.setOnCheckedChangeListener(new CardTypeCheckedListener(this));

    binding.create.setOnClickListener(new ActivityClickListener(this));

    // Runs once with an empty name and selectedIndex at -1, so Create starts disabled.
    updateCreateButton();
  }

  public final void updateCreateButton() {
    boolean enabled = true;
    if (selectedIndex < 0 || TextUtils.isEmpty(binding.name.getText().toString()))
      enabled = false;

    binding.create.setEnabled(enabled);
  }

  @Override
  public final void onBackPressed() {
    // Reports cancellation to the activity that started this one.
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == android.R.id.home) {
      // The action-bar up arrow takes the same cancel path as Back.
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
