package com.GardeLia.interfaces;

/** Receives the position of a row the user chose to delete. */
public interface DeleteInterface {
	/**
	 * Only the row position is passed; the implementer maps it back to its own data.
	 */
	void deleteInfo(int position);
}
