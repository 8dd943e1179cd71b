/*
 * Each start() overwrites the start time and each stop() the stop time, and the running flag
 * chooses which end point getElapsedSeconds uses.
 */
package app.category;

/**
 * Measures elapsed wall-clock time in whole seconds.
 */
public class StopWatch {

    public long startTime = 0;
    public long stopTime = 0;
    public boolean running = false;

    public long getElapsedSeconds() {
        long elapsedSecs;

        if(running) {
            // While running, the current time is the end point; integer division drops the
            // remainder, e.g. 2999 ms gives 2.
            elapsedSecs = (( System.currentTimeMillis() - startTime) / 1000);
        } else {
            // After stop(), the stored stop time is used, so the value stays fixed until the next
            // start().
            elapsedSecs = ( (stopTime - startTime) / 1000 );
        }

        return elapsedSecs;
    }

    public void start() {
        this.startTime = System.currentTimeMillis();
        this.running = true;
    }

    public void stop() {
        this.stopTime = System.currentTimeMillis();
        this.running = false;
    }
}
