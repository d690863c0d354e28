/*
 * Carries one count, num, bound from a quote's JSON by Jackson; unknown JSON fields are skipped,
 * and a missing num leaves 0.
 */
package net.brasaro.carhire.rest.pojo.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;

/** The free additional drivers of a quote. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FreeDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private int num;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
