/*
 * Declares six void operations that take no arguments and return nothing.
 */
package app.core;

public interface MessageBoxController
{
	void refresh();
	void clear();
	void load();
	void reset();

	void update();

	void close();
}
