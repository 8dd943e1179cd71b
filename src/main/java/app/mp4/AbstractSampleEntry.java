/*
 * Base for sample-entry boxes that adds a data reference index to a container box;
 * VisualSampleEntry writes it into its fixed fields.
 */
package app.mp4;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.AbstractContainerBox;

public abstract class AbstractSampleEntry extends AbstractContainerBox implements Box, Container {
    /**
     * Defaults to 1 until setDataReferenceIndex changes it.
     */
    public int dataReferenceIndex = 1;

    public AbstractSampleEntry(String type) {
        super(type);
    }

    public void setDataReferenceIndex(int dataReferenceIndex) {
        this.dataReferenceIndex = dataReferenceIndex;
    }
}
