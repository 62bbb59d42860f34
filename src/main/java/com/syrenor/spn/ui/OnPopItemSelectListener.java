/*
 * Receives the id of a tapped popup item plus the popup's tag.
 */
package com.syrenor.spn.ui;

public interface OnPopItemSelectListener {
	void onPopItemSelected(int itemId, Object tag);
}
