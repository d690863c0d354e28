/*
 * A serializable sort choice whose type is fixed while its checked state can change; the
 * package-private constructor means only the filters package creates them, as
 * FilterFactory.createSortOptions does.
 */
package net.brasaro.carhire.filters;

import java.io.Serializable;

/** One order of the results: by price up or down, or by distance. */
public class SortOption implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum SortType {
        ASCENDING, DESCENDING, DISTANCE
    }

    private final SortType type;
    private boolean checked;

    SortOption(SortType type, boolean checked) {
        this.type = type;
        this.checked = checked;
    }

    public SortType getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
