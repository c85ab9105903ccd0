package com.valrilia.www.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrilia.R;
import com.valrilia.www.models.ResultRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-select list of ResultRow. A row's visible flag serves as its selected state. Selections
 * are tracked by userId in selectedNames and by text in selectedLabels.
 */
public class PostSelectionAdapter extends BaseAdapter {

	/**
	 * allItems is a copy of the list as first passed in. items is the caller's own list, so later
	 * changes to it show here.
	 */
	List<ResultRow> items = new ArrayList<>(), allItems = new ArrayList<>();
	List<String> selectedNames = new ArrayList<>();
	List<String> selectedLabels = new ArrayList<>();
	Context context;
	LayoutInflater inflater;

	public PostSelectionAdapter(Context context, List<ResultRow> items) {
		
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);

		// back up all items so that items can be iterated over
		this.allItems.addAll(this.items);
	}

	public List<String> getSelectedNames() {
		
		return this.selectedNames;
	}

	public void selectItem(int selectedPosition) {

		// Nothing checks for an existing entry, so selecting a row that is already selected adds
		// its userId and text a second time.
		this.selectedNames.add(this.items.get(selectedPosition).getUserId());
		this.selectedLabels.add(this.items.get(selectedPosition).getText());

		this.items.get(selectedPosition).setVisible(true);
	}

	public void applyBoldFont(TextView view) {

		// add font span
		SpannableStringBuilder spanBuff = new SpannableStringBuilder();
		spanBuff.append(view.getText());
		// The span covers the whole current text, from 0 to its length.
		spanBuff.setSpan(new uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan(uk.co.chrisjenx.calligraphy.TypefaceUtils.load(context.getAssets(), "fonts/Raleway-SemiBold.ttf")), 0,
				view.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// apply styles to the text view
		view.setText(spanBuff, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Builds the text from the first label, e.g. three selections give "A and 2 others". Two
	 * selections use the singular "1 other".
	 */
	public String getSelectionSummary() {

		String summary = "";

		switch (this.selectedNames.size()) {

			case 0:
				summary = "";
				break;

			case 1:
				summary = this.selectedLabels.get(0);
				break;

			case 2:
				summary = this.selectedLabels.get(0) + " and 1 other";
				break;

			default:
				summary = this.selectedLabels.get(0) + " and " + String.valueOf(this.selectedNames.size() - 1) + " others";
		}

		return summary;
	}

	public void deselectItem(int position) {

		// Removal is by value, so only the first equal userId or text is dropped. This is not
		// necessarily the entry added for this row.
		this.selectedNames.remove(this.items.get(position).getUserId());
		this.selectedLabels.remove(this.items.get(position).getText());

		this.items.get(position).setVisible(false);
	}

	@Override
	public int getCount() {

		return this.items.size();
	}
	
	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View newView = convertView;
		PostViewHolder holder;

		// reuse views already allocated
		if (newView == null) {

			// inflate new view layout
			newView = inflater.inflate(R.layout.single_restaurant_post, parent, false);
			
			// create view spec holder and inject it into layout object
			holder = new PostViewHolder(newView);
			newView.setTag(holder);
		} else {
			
			// recycle existing view spec holder
			holder = (PostViewHolder) newView.getTag();
		}
		
		// set content to layout views
		holder.nameView.setText(this.items.get(position).getText());
		holder.nameView.setTag(this.items.get(position));
		// Restored from the row's flag on every bind, because a recycled view still carries the
		// previous row's check state.
		holder.checkBox.setChecked(this.items.get(position).isVisible());
		holder.checkBox.setTag(this.items.get(position));

		// fetch poster's propic
		com.squareup.picasso.Picasso.with(context).load(this.items.get(position).getUrl()).placeholder(R.drawable.male)
				.error(R.drawable.male).centerCrop().resize(100, 100).into(holder.imageView);
		holder.imageView.setTag(this.items.get(position));

		// apply font to views
		applyBoldFont(holder.nameView);

		// toggle the selection when any part of the row is clicked
		final PostViewHolder boundHolder = holder;
		// The name, the image, the checkbox and the whole row each toggle the selection. Every
		// path must keep the checkbox, the row flag and both selection lists in step.
		holder.nameView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (boundHolder.checkBox.isChecked()) {

					// deselect name
					boundHolder.checkBox.setChecked(false);
					((ResultRow) v.getTag()).setVisible(false);

					items.get(position).setVisible(false);
					deselectItem(position);
				} else {

					// select name
					boundHolder.checkBox.setChecked(true);
					((ResultRow) v.getTag()).setVisible(true);

					items.get(position).setVisible(true);
					selectItem(position);
				}
			}
		});

		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (boundHolder.checkBox.isChecked()) {

					// deselect name
					boundHolder.checkBox.setChecked(false);
					((ResultRow) v.getTag()).setVisible(false);

					items.get(position).setVisible(false);
					deselectItem(position);
				} else {

					// select name
					boundHolder.checkBox.setChecked(true);
					((ResultRow) v.getTag()).setVisible(true);

					items.get(position).setVisible(true);
					selectItem(position);
				}
			}
		});

		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CheckBox box = (CheckBox) v;
				((ResultRow) box.getTag()).setVisible(box.isChecked());

				// A CheckBox has already flipped itself before onClick runs, so its new state is
				// read here rather than toggled.
				items.get(position).setVisible(box.isChecked());

				if (box.isChecked()) {
					selectItem(position);
				} else {
					deselectItem(position);
				}
			}
		});

		newView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (!boundHolder.checkBox.isChecked()) {

					// select view on list
					boundHolder.checkBox.setChecked(true);
					selectItem(position);
				} else {

					// deselect view from list
					boundHolder.checkBox.setChecked(false);
					deselectItem(position);
				}
			}
		});

		return newView;
	}

	// view spec holder for layout objects
	private class PostViewHolder {

		TextView nameView;
		ImageView imageView;
		CheckBox checkBox;
		
		public PostViewHolder(View itemView) {

			this.nameView = (TextView) itemView.findViewById(R.id.textViewPostName);
			this.checkBox = (CheckBox) itemView.findViewById(R.id.checkBoxPost);
			this.imageView = (ImageView) itemView.findViewById(R.id.imagePost);
		}
	}
}
