package pridaNia.utill;

/**
 * Runs doInbackGround on a thread of its own, between onPreExecute on the caller's thread and
 * onpostExecute with its result on that same background thread.
 */
public abstract class AsyncTask {

    public abstract void onPreExecute();

    public abstract Object doInbackGround();

    public abstract void onpostExecute(Object result);

    public void execute() {
        onPreExecute();
        // onpostExecute runs on the background thread, so any UI change it makes must be passed to
        // the JavaFX thread.
        Thread thread = new Thread(() -> onpostExecute(doInbackGround()));
        // A daemon thread, so an unfinished task does not keep the program from exiting.
        thread.setDaemon(true);
        thread.start();
    }
}
