/*
 * Maps the constants below to AWT Cursor objects. Each cursor is created on first request and kept
 * in a static array, so later calls reuse it. setCursor fills an empty slot first, then applies
 * the cached cursor to the component.
 */
package de.fenravex.swing;

import java.awt.Component;
import java.awt.Cursor;

/**
 * Factory providing lazily created and cached predefined cursors.
 * 
 * @see #setCursor(Component, int)
 */
public class CursorFactory {

	/**
	 * The constants double as array indices 0..14, so each must stay unique and below the array
	 * length.
	 */
	public static final int CROSSHAIR_CURSOR = 0;
	/** No predefined cursor used. */
	public static final int CUSTOM_CURSOR = 1;
	public static final int DEFAULT_CURSOR = 2;
	public static final int E_RESIZE_CURSOR = 3;
	public static final int HAND_CURSOR = 4;
	public static final int MOVE_CURSOR = 5;
	public static final int N_RESIZE_CURSOR = 6;
	public static final int NE_RESIZE_CURSOR = 7;
	public static final int NW_RESIZE_CURSOR = 8;
	public static final int S_RESIZE_CURSOR = 9;
	/**
	 * The last five follow S_RESIZE_CURSOR, giving 10 through 14.
	 */
	public static final int SE_RESIZE_CURSOR = S_RESIZE_CURSOR + 1;
	public static final int SW_RESIZE_CURSOR = S_RESIZE_CURSOR + 2;
	public static final int TEXT_CURSOR = S_RESIZE_CURSOR + 3;
	public static final int W_RESIZE_CURSOR = S_RESIZE_CURSOR + 4;
	public static final int WAIT_CURSOR = S_RESIZE_CURSOR + 5;
	
	/**
	 * Length 9 + 6 = 15, one slot for each constant index 0..14.
	 */
	private static Cursor[] cursors = new Cursor[S_RESIZE_CURSOR + 6];


	/**
	 * Sets the cursor to the given Component using one of the cursor constants
	 * defined here.
	 * 
	 * @param component
	 *            the component
	 * @param cursorType
	 *            the cursor type ({@link #CUSTOM_CURSOR} not supported here)
	 * @see Cursor
	 */
	public static void setCursor(Component component, int cursorType) {
		// An index outside 0..14 fails here at the array access, before the switch is reached.
		if (cursors[cursorType] == null) {
			switch (cursorType) {
			case CUSTOM_CURSOR:
				cursors[CUSTOM_CURSOR] = new Cursor(Cursor.CUSTOM_CURSOR);
				break;
			case DEFAULT_CURSOR:
				// The slot stays null, so this branch runs on every call; passing null to
				// Component.setCursor makes the component use its parent's cursor.
				cursors[DEFAULT_CURSOR] = null;
				break;
			case HAND_CURSOR:
				cursors[HAND_CURSOR] = new Cursor(Cursor.HAND_CURSOR);
				break;
			case MOVE_CURSOR:
				cursors[MOVE_CURSOR] = new Cursor(Cursor.MOVE_CURSOR);
				break;
			case CROSSHAIR_CURSOR:
				cursors[CROSSHAIR_CURSOR] = new Cursor(Cursor.CROSSHAIR_CURSOR);
				break;
			case TEXT_CURSOR:
				cursors[TEXT_CURSOR] = new Cursor(Cursor.TEXT_CURSOR);
				break;
			case WAIT_CURSOR:
				cursors[WAIT_CURSOR] = new Cursor(Cursor.WAIT_CURSOR);
				break;
			case N_RESIZE_CURSOR:
				cursors[N_RESIZE_CURSOR] = new Cursor(Cursor.N_RESIZE_CURSOR);
				break;
			case S_RESIZE_CURSOR:
				cursors[S_RESIZE_CURSOR] = new Cursor(Cursor.S_RESIZE_CURSOR);
				break;
			case W_RESIZE_CURSOR:
				cursors[W_RESIZE_CURSOR] = new Cursor(Cursor.W_RESIZE_CURSOR);
				break;
			case E_RESIZE_CURSOR:
				cursors[E_RESIZE_CURSOR] = new Cursor(Cursor.E_RESIZE_CURSOR);
				break;
			case NW_RESIZE_CURSOR:
				cursors[NW_RESIZE_CURSOR] = new Cursor(Cursor.NW_RESIZE_CURSOR);
				break;
			case NE_RESIZE_CURSOR:
				cursors[NE_RESIZE_CURSOR] = new Cursor(Cursor.NE_RESIZE_CURSOR);
				break;
			case SW_RESIZE_CURSOR:
				cursors[SW_RESIZE_CURSOR] = new Cursor(Cursor.SW_RESIZE_CURSOR);
				break;
			case SE_RESIZE_CURSOR:
				cursors[SE_RESIZE_CURSOR] = new Cursor(Cursor.SE_RESIZE_CURSOR);
				break;
			default:
				throw new IllegalArgumentException("No cursor exists for key " + cursorType);
			}
		}
		component.setCursor(cursors[cursorType]);
	}

}
