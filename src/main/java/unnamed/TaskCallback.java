/*
 * Callbacks for a task's start, finish and error, each taking an untyped argument.
 */
package unnamed;

public interface TaskCallback
{

	public abstract void onStart(Object obj);

	public abstract void onFinish(Object obj);

	public abstract void onError(Object obj);


}
