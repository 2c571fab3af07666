/*
 * Callback that hands back one typed result value through onDataResult.
 */
package one.widebox.umbus.listener;

public interface IDialogResultListener<T> {
    void onDataResult(T t);
}
