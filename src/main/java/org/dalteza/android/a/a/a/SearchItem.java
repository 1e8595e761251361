/*
 * Searchable list entry holding an id, a title and a drawable resource; SearchAdapter casts each
 * item to this type to read its row image.
 */
package org.dalteza.android.a.a.a;

import ir.mirrajabi.searchdialog.core.Searchable;

public class SearchItem  implements Searchable {
	private int imageRes;
	private int id;
	private String title;
	public SearchItem(int id, String title, int imageRes, boolean mAsDemo) {
		this.id= id;
		this.title= title;
		this.imageRes= imageRes;
	}
	public int getImageRes() {
		return imageRes;
	}
	public int getId() {
        return id;
    }
	@Override
	public String getTitle() {
		return this.title;
	}

}
