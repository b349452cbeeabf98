/*
 * Lets other code hide or show a window and pass it a string signal.
 */
package com.brivebex.ccmanager;

public interface ParentJFrame
{
	public void hideWindow();

	public void showWindow();

	public void signal(String signal);
}
