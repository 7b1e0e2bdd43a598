/*
 * Generic callback that hands a task's result of type T to onFinish.
 */
package com.jalrarix.shouloubao.interfaces;

public interface TaskFinishListener<T> {

	public void onFinish(T t);
}
