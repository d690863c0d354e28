/*
 * An immutable event that pairs the kind of change with the form it happened in; both public final
 * fields are set once, and the form is the poster's own instance.
 */
package net.brasaro.carhire.event;

import net.brasaro.carhire.model.SearchFormData;

/** Posted on the event bus when a value of the search form changes. */
public class FormDataUpdateEvent {
    public final SearchFormData.ISearchFormListener.ValueUpdate valueUpdate;
    public final SearchFormData searchFormData;

    public FormDataUpdateEvent(SearchFormData.ISearchFormListener.ValueUpdate valueUpdate, SearchFormData searchFormData) {
        this.valueUpdate = valueUpdate;
        this.searchFormData = searchFormData;
    }
}
