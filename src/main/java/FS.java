import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

/**
 * Items of the form FW.F, by their item index. Booleans are ints: -1 true, 0 false.
 */
public class FS {

    static public int appendTextField(String label, String text, int maxSize, int constraints) {
        return FW.F.append(new TextField(label, text, maxSize, constraints));
    }

    static public int appendChoiceGroup(String label, int choiceType) {
        return FW.F.append(new ChoiceGroup(label, choiceType));
    }

    static public String getText(int item) {
        return ((TextField) FW.F.get(item)).getString();
    }

    static public void setText(int item, String text) {
        ((TextField) FW.F.get(item)).setString(text);
    }

    static public int appendChoice(int item, String text) {
        return ((ChoiceGroup) FW.F.get(item)).append(text, null);
    }

    static public int isSelected(int item, int element) {
        return ((ChoiceGroup) FW.F.get(item)).isSelected(element) ? -1 : 0;
    }

}
