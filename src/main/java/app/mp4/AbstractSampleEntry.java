package app.mp4;

import dhq__.y6.d;

public abstract class AbstractSampleEntry extends dhq__.j9.b implements dhq__.y6.b, d {
    /**
     * Defaults to 1 so that entries written without a setter call still carry a nonzero index.
     */
    public int dataReferenceIndex = 1;

    public AbstractSampleEntry(String type) {
        super(type);
    }

    public void setDataReferenceIndex(int dataReferenceIndex) {
        this.dataReferenceIndex = dataReferenceIndex;
    }
}
