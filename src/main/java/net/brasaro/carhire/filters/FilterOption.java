/*
 * One serializable row whose type, button, texts and letters are fixed by the package-private
 * constructor, used by FilterFactory; only the checked state changes afterwards.
 * getOptionContentDescription joins the description with the current state for accessibility, and
 * setChecked changes only this row, never the other rows of its category.
 */
package net.brasaro.carhire.filters;

import java.io.Serializable;

/**
 * One row of the filters drawer: a category header (it has a title) or an option of a category.
 * An option's letters are what it matches: SIPP letters for classes and transmissions, the
 * provider's website id, or the largest distance in the user's unit.
 */
public class FilterOption implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum FilterOptionType {
        CLASSES, FEATURES, TRANSMISSION, PROVIDER, DISTANCE
    }

    public enum FilterOptionButtonType {
        CHECKBOX, RADIOBUTTON, SWITCH
    }

    private final FilterOptionType optionType;
    private final FilterOptionButtonType buttonType;
    private final String title;
    private final String description;
    private final String letters;
    private boolean checked;

    FilterOption(FilterOptionType optionType, FilterOptionButtonType buttonType, String title, String description,
            String letters, boolean checked) {
        this.optionType = optionType;
        this.buttonType = buttonType;
        this.title = title;
        this.description = description;
        this.letters = letters;
        this.checked = checked;
    }

    public FilterOptionType getOptionType() {
        return optionType;
    }

    public FilterOptionButtonType getButtonType() {
        return buttonType;
    }

    /** The category's name on a header row; null on an option row. */
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getOptionContentDescription() {
        // Example: an option described as "Automatic" that is checked gives "Automatic, on".
        return description + (checked ? ", on" : ", off");
    }

    public String getLetters() {
        return letters;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
