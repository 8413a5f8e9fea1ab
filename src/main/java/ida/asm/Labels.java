package ida.asm;

import ida.Failure;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a set of labels with associated indexes.
 */
public final class Labels {

  /**
   * Maps a label name to its index. The first declaration of a name is kept.
   */
  private final Map<String, Integer> labels;

  public Labels() {
    labels = new HashMap<String, Integer>();
  }

  /**
   * Returns `true` if the text and index correspond with a new label, `false` if it conflicts with
   * an already added label.
   *
   * @param label the label name
   * @param index the index of the label
   * @return `true` if the label was added; `false` if it conflicts
   * @throws Failure if there is an error
   * @see #PREFIX_LABEL
   */
  public boolean put(final String label, final int index) throws Failure {
    // A duplicate leaves the stored index unchanged and returns false, so the caller decides how
    // to report it.
    if (has(label)) {
      return false;
    } else {
      labels.put(label, index);
      return true;
    }
  }

  /**
   * Gets the index corresponding to the label.
   *
   * @param label the label
   * @return the index of that label
   */
  public int get(final String label) {
    // Unboxing an absent label throws NullPointerException, so check has first.
    return labels.get(label);
  }

  /**
   * Returns `true` if this label exists.
   *
   * @param label the label
   * @return `true` if the label exists, `false` otherwise
   */
  public boolean has(final String label) {
    return labels.containsKey(label);
  }

  /** The prefix for labels. */
  public static final String PREFIX_LABEL = "@";
}
