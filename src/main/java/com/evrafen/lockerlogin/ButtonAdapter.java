/*
 * Serves a prebuilt list of Button views to an adapter view, one item per button, with each item's
 * list position as its id.
 */
package com.evrafen.lockerlogin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.List;

public class ButtonAdapter extends BaseAdapter {
	private List<Button> buttons;

	public ButtonAdapter(List<Button> buttons)
	{
		this.buttons = buttons;
	}

	@Override
	public int getCount()
	{
		return buttons.size();
	}

	@Override
	public Object getItem(int position)
	{
		return buttons.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Hands back the same Button object on every call and ignores convertView.
		return buttons.get(position);
	}
}
