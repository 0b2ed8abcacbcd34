/*
 * Reaches the items of the shared form FW.form by the index that append returned, casting each to
 * TextField or ChoiceGroup. An index that holds another item type throws ClassCastException, so
 * callers keep the returned index for later reads and writes.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

/**
 * Items of the form FW.form, by their item index. Booleans are ints: -1 true, 0 false.
 */
public class FS {

    static public int appendTextField(String label, String text, int maxSize, int constraints) {
        return FW.form.append(new TextField(label, text, maxSize, constraints));
    }

    static public int appendChoiceGroup(String label, int choiceType) {
        return FW.form.append(new ChoiceGroup(label, choiceType));
    }

    static public String getText(int item) {
        return ((TextField) FW.form.get(item)).getString();
    }

    static public void setText(int item, String text) {
        ((TextField) FW.form.get(item)).setString(text);
    }

    /**
     * Appends an element with no image; the result is the element's index inside the group, not an
     * item index of the form.
     */
    static public int appendChoice(int item, String text) {
        return ((ChoiceGroup) FW.form.get(item)).append(text, null);
    }

    static public int isSelected(int item, int element) {
        return ((ChoiceGroup) FW.form.get(item)).isSelected(element) ? -1 : 0;
    }

}
