package com.aldatro.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A RadioGroup-like container that keeps a single RadioButton checked, also when the
 * RadioButtons are wrapped in child ViewGroups.
 */
public class MyRadioGroup extends LinearLayout
{
	
	
	public interface RadioGroupCheckListener
	{
	  
	}
	
	
	/**
	 * -1 means no button is checked; while it holds, the old button is never looked up or
	 * unchecked.
	 */
	private int checkedId = -1;
	private CompoundButton.OnCheckedChangeListener checkListener;

	/**
	 * True while this group checks or unchecks buttons itself, so CheckListener returns early and
	 * those programmatic changes do not re-enter it or overwrite checkedId.
	 */
	private boolean ignoreChanges = false;
	private HierarchyListener hierarchyListener;

	public MyRadioGroup(final Context context)
	{
		super(context);
		// we are vertical
		this.setOrientation(LinearLayout.VERTICAL);

		this.initListeners();
	}

	/**
	 * Attribute Set Constructor
	 */
	public MyRadioGroup(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		this.initListeners();
	}

	private void initListeners()
	{
		this.checkListener = new CheckListener();
		this.hierarchyListener = new HierarchyListener();

		// we only set ourself as a listener
		super.setOnHierarchyChangeListener(this.hierarchyListener);
	}

	/**
	 * @return the id of the current RadioButton
	 */
	public int getCheckedRadioButtonId()
	{
		return this.checkedId;
	}

	private void setCheckedId(final int checkedId)
	{
		this.checkedId = checkedId;
	}

	/**
	 * Finds the RadioButton with the given id and sets its checked state.
	 */
	private void setButtonChecked(final int buttonId,
	                              final boolean checked)
	{
		final View v = findViewById(buttonId);

		if ((v != null) && (v instanceof RadioButton))
		{
			((RadioButton) v).setChecked(checked);
		}
	}

	/**
	 * Takes over the checked state of an added RadioButton (or of the RadioButton inside an
	 * added ViewGroup) and unchecks the previously checked one.
	 */
	@Override
	public void addView(final View child,
	                    final int index,
	                    final ViewGroup.LayoutParams params)
	{
		if (child instanceof RadioButton)
		{
			final RadioButton button = (RadioButton) child;
			if (button.isChecked())
			{
				// Guard the uncheck of the previous button so its callback does not run the
				// CheckListener logic.
				this.ignoreChanges = true;

				if (this.checkedId != -1)
				{
					this.setButtonChecked(this.checkedId,
					                      false);
				}

				this.ignoreChanges = false;

				// Updated only after the old button is unchecked, because setButtonChecked needs
				// the old id to find it.
				if (button.getId() == View.NO_ID)
				{
					button.setId(button.hashCode());
				}
				this.setCheckedId(button.getId());
			}
		}
		else if (child instanceof ViewGroup)
		{
			final RadioButton button = this.findCheckedButton((ViewGroup) child);
			if ((button != null) && button.isChecked())
			{
				this.ignoreChanges = true;

				if (this.checkedId != -1)
				{
					this.setButtonChecked(this.checkedId,
					                      false);
				}

				this.ignoreChanges = false;

				if (button.getId() == View.NO_ID)
				{
					button.setId(button.hashCode());
				}
				this.setCheckedId(button.getId());
			}
		}
		// super.addView dispatches onChildViewAdded to HierarchyListener, which attaches the check
		// listener; the checked state above is taken over before that.
		super.addView(child,
		              index,
		              params);
	}

	@Override
	public RadioLayoutParams generateLayoutParams(final AttributeSet attrs)
	{
		return new RadioLayoutParams(this.getContext(),
		                             attrs);
	}

	@Override
	protected LinearLayout.LayoutParams generateDefaultLayoutParams()
	{
		// children default to wrap_content in both directions
		return new RadioLayoutParams(LayoutParams.WRAP_CONTENT,
		                             LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected boolean checkLayoutParams(final android.view.ViewGroup.LayoutParams p)
	{
		// ViewGroup replaces params that fail this check with generateLayoutParams(params) before
		// adding the child.
		final boolean result = (p instanceof RadioLayoutParams);

		return result;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		if (this.checkedId != -1)
		{
			// Re-applies the checked state to the stored button after inflation, without
			// triggering CheckListener.
			this.ignoreChanges = true;

			this.setButtonChecked(this.checkedId,
			                      true);

			this.ignoreChanges = false;

			this.setCheckedId(this.checkedId);
		}
	}

	/**
	 * Listener used to keep the RadioButton contained within this RadioGroup in sync.
	 * 
	 * The same listener instance is shared by all RadioButtons of this group.
	 */
	private class CheckListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(final CompoundButton buttonView,
		                             final boolean isChecked)
		{
			if (MyRadioGroup.this.ignoreChanges)
			{
				return;
			}

			if (!isChecked)
			{
				if (buttonView.getId() == MyRadioGroup.this.checkedId)
				{
					MyRadioGroup.this.setCheckedId(-1);
				}
				return;
			}

			// The previously checked button is unchecked under the guard; otherwise its own
			// callback would reset checkedId.
			MyRadioGroup.this.ignoreChanges = true;

			// Uncheck the currently selected button
			if (MyRadioGroup.this.checkedId != -1)
			{
				MyRadioGroup.this.setButtonChecked(MyRadioGroup.this.checkedId,
				                                   false);
			}

			MyRadioGroup.this.ignoreChanges = false;

			// The id of the reporting button becomes checkedId, so buttons need distinct ids.
			final int id = buttonView.getId();
			MyRadioGroup.this.setCheckedId(id);

		}
	}

	/**
	 * Listener added used to track when new RadioButtons are added to this RadioGroup.
	 */
	private class HierarchyListener implements OnHierarchyChangeListener
	{
		/**
		 * Holds the listener passed to setOnHierarchyChangeListener; it is called after this
		 * group's own handling.
		 */
		private OnHierarchyChangeListener delegate;

		@Override
		public void onChildViewAdded(final View parent,
		                             final View child)
		{
			if ((parent == MyRadioGroup.this) && (child instanceof RadioButton))
			{
				// Buttons without an id get their hash code as id so that checkedId and
				// findViewById can address them.
				if (child.getId() == View.NO_ID)
				{
					child.setId(child.hashCode());
				}

				((RadioButton) child).setOnCheckedChangeListener(MyRadioGroup.this.checkListener);
			}
			else if ((parent == MyRadioGroup.this) && (child instanceof ViewGroup))
			{
				// The RadioButtons may be wrapped in ViewGroups, so get from
				// Viewgroup to RadioButton
				RadioButton rb = findCheckedButton((ViewGroup) child);

				// Only the RadioButton returned by findCheckedButton gets the listener; other
				// buttons in the same wrapper are not tracked.
				if (rb != null)
				{
					if ((rb.getId() == View.NO_ID))
					{
						rb.setId(rb.hashCode());
					}

					rb.setOnCheckedChangeListener(MyRadioGroup.this.checkListener);
				}

			}

			// pass the event to any listeners that we're wrapping
			if (this.delegate != null)
			{
				this.delegate.onChildViewAdded(parent,
				                               child);
			}
		}

		@Override
		public void onChildViewRemoved(final View parent,
		                               final View child)
		{
			if ((parent == MyRadioGroup.this) && (child instanceof RadioButton))
			{
				((RadioButton) child).setOnCheckedChangeListener(null);
			}
			else if ((parent == MyRadioGroup.this) && (child instanceof ViewGroup))
			{
				// The RadioButtons may be wrapped in ViewGroups, so
				// get from Viewgroup to RadioButton

				RadioButton rb = findCheckedButton((ViewGroup) child);

				if (rb != null)
				{
					rb.setOnCheckedChangeListener(null);
				}

			}

			// pass the event to any listeners that we're wrapping
			if (this.delegate != null)
			{
				this.delegate.onChildViewRemoved(parent,
				                                 child);
			}

		}

	}

	/**
	 * Returns the last RadioButton that is a direct child of the given ViewGroup, or null.
	 */
	public RadioButton findCheckedButton(ViewGroup vg)
	{
		RadioButton rb = null;

		for (int i = 0; i < vg.getChildCount(); i++)
		{
			if (vg.getChildAt(i) instanceof RadioButton)
			{

				rb = (RadioButton) vg.getChildAt(i);
			}
			else if (vg.getChildAt(i) instanceof ViewGroup)
			{
				findCheckedButton((ViewGroup) vg.getChildAt(i));

			}
		}
		return rb;
	}

	/**
	 * Not supported; the listener is ignored.
	 */
	public void setOnCheckedChangeListener(final RadioGroupCheckListener listener)
	{
	}

	/**
	 * Layout params whose width and height default to wrap_content when not set.
	 */
	public static class RadioLayoutParams extends LinearLayout.LayoutParams
	{
		/**
		 * Attribute Set Constuctor
		 */
		public RadioLayoutParams(final Context c,
		                         final AttributeSet attrs)
		{
			super(c,
			      attrs);
		}

		@Override
		protected void setBaseAttributes(final TypedArray a,
		                                 final int widthAttr,
		                                 final int heightAttr)
		{
			// A missing width or height falls back to WRAP_CONTENT instead of failing as a missing
			// layout_width or layout_height attribute.
			if (a.hasValue(widthAttr))
			{
				this.width = a.getLayoutDimension(widthAttr,
				                                  "layout_width");
			}
			else
			{
				this.width = WRAP_CONTENT;
			}

			if (a.hasValue(heightAttr))
			{
				this.height = a.getLayoutDimension(heightAttr,
				                                   "layout_height");
			}
			else
			{
				this.height = WRAP_CONTENT;
			}
		}

		public RadioLayoutParams(final int w,
		                         final int h)
		{
			super(w,
			      h);

		}

	}

	/**
	 * We add our custom OnHierarchyChangeListener.
	 */
	@Override
	public void setOnHierarchyChangeListener(final OnHierarchyChangeListener listener)
	{
		this.hierarchyListener.delegate = listener;
	}

}
