/*
 * The views of activity_create_memory_card, bound by hand in CreateMemoryCardActivity.
 */
package databinding;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the screen's eight views in final fields, so a binding keeps the same views for its whole
 * life; the constructor checks nothing, so a null argument is stored as it is.
 */
public final class CreateMemoryCardBinding {
  public final LinearLayout root;
  public final MaterialButton create;
  /**
   * The five type buttons are declared out of size order, so the index a type gets comes from the
   * activity's fileTypeButtons array, where the tests find 32 MB at index 2.
   */
  public final RadioButton mcFile16MB;
  public final RadioButton mcFile32MB;
  public final RadioButton mcFile64MB;
  public final RadioButton mcFile8MB;
  public final RadioButton mcFolder;
  public final EditText name;

  /**
   * The parameters follow the field order, with mcFile8MB fourth, after mcFile64MB, so positional
   * callers must pass the 8 MB button there.
   */
  public CreateMemoryCardBinding(LinearLayout root, MaterialButton create, RadioButton mcFile16MB, RadioButton mcFile32MB,
      RadioButton mcFile64MB, RadioButton mcFile8MB, RadioButton mcFolder, EditText name) {
    this.root = root;
    this.create = create;
    this.mcFile16MB = mcFile16MB;
    this.mcFile32MB = mcFile32MB;
    this.mcFile64MB = mcFile64MB;
    this.mcFile8MB = mcFile8MB;
    this.mcFolder = mcFolder;
    this.name = name;
  }
}
