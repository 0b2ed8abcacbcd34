import javax.microedition.lcdui.ChoiceGroup;

public class Lib_ui {

    /**
     * Selects (1) or clears (0) an element of the ChoiceGroup at item of FW.form; 0, or -1 on exceptions.
     */
    static public int choice_set_selected(int item, int element, int selected) {
        try {
            ((ChoiceGroup) FW.form.get(item)).setSelectedIndex(element, selected == 1);
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

}
