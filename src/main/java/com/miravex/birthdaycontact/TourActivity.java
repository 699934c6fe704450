/*
 * Runs a five-page swipeable tour. Touch-down records x, and touch-up moves the ViewFlipper back
 * or forward with matching slide animations, after which setPagination marks the current page's
 * dot green. Tapping the skip text closes the activity.
 */
package com.miravex.birthdaycontact;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class TourActivity extends HelperActivity implements View.OnClickListener{
	/**
	 * X of the last ACTION_DOWN, compared on ACTION_UP to decide the swipe direction.
	 */
	private float lastX;
	ViewFlipper tour_flipper;
	private TextView txt_skip;
	ImageView page0, page1, page2, page3, page4;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour);
		getSupportActionBar().hide();
		tour_flipper = (ViewFlipper) findViewById(R.id.flipper_tour);
		page0 = (ImageView) findViewById(R.id.pagination0);
		page1 = (ImageView) findViewById(R.id.pagination1);
		page2 = (ImageView) findViewById(R.id.pagination2);
		page3 = (ImageView) findViewById(R.id.pagination3);
		page4 = (ImageView) findViewById(R.id.pagination4);
		txt_skip = (TextView) findViewById(R.id.txt_skip);
		txt_skip.setOnClickListener(this);
		page0.setBackgroundResource(R.drawable.dot_green_tour);
		// Syncs the dots with the flipper's first shown child.
		setPagination();
	}

	@Override
    public boolean onTouchEvent(MotionEvent touchevent) 
    {
	// Only DOWN and UP are handled; moves and other actions go straight to return false.
	switch (touchevent.getAction()) 
    	{
		case MotionEvent.ACTION_DOWN: 
		{
			lastX = touchevent.getX();
			break;
		}
		case MotionEvent.ACTION_UP: 
		{
			float currentX = touchevent.getX();
			// A rightward move goes back, and any other, including a tap with no movement, goes
			// forward. For example, down at 300 and up at 120 shows the next page.
			if (lastX < currentX) 
			{
				// break leaves the switch here, skipping setPagination because the page did not
				// change.
				if(tour_flipper.getDisplayedChild()==0)
					break;
				tour_flipper.setInAnimation(this, R.anim.in_from_left);
				tour_flipper.setOutAnimation(this, R.anim.out_to_right);
				tour_flipper.showPrevious();
			}
			else 
			{
				// Index 4 is treated as the last page, matching the five pagination dots.
				if(tour_flipper.getDisplayedChild()==4)
					break;
				tour_flipper.setInAnimation(this, R.anim.in_from_right);
				tour_flipper.setOutAnimation(this, R.anim.out_to_left);
				tour_flipper.showNext();
			}
			setPagination();
			break;
	    	}
	}
	// false is returned for every event.
	return false;
}

	public void setPagination(){
		// Indices 0 to 4 map to page0 to page4; any other index leaves the dots as they are.
		int displayed_child = tour_flipper.getDisplayedChild();
		if(displayed_child==0){
			page0.setImageResource(R.drawable.dot_green_tour);
			page1.setImageResource(R.drawable.dot_white_tour);
			page2.setImageResource(R.drawable.dot_white_tour);
			page3.setImageResource(R.drawable.dot_white_tour);
			page4.setImageResource(R.drawable.dot_white_tour);
		}else if(displayed_child==1){
			page0.setImageResource(R.drawable.dot_white_tour);
			page1.setImageResource(R.drawable.dot_green_tour);
			page2.setImageResource(R.drawable.dot_white_tour);
			page3.setImageResource(R.drawable.dot_white_tour);
			page4.setImageResource(R.drawable.dot_white_tour);
		}else if(displayed_child==2){
			page0.setImageResource(R.drawable.dot_white_tour);
			page1.setImageResource(R.drawable.dot_white_tour);
			page2.setImageResource(R.drawable.dot_green_tour);
			page3.setImageResource(R.drawable.dot_white_tour);
			page4.setImageResource(R.drawable.dot_white_tour);
		}
		else if(displayed_child==3){
			page0.setImageResource(R.drawable.dot_white_tour);
			page1.setImageResource(R.drawable.dot_white_tour);
			page2.setImageResource(R.drawable.dot_white_tour);
			page3.setImageResource(R.drawable.dot_green_tour);
			page4.setImageResource(R.drawable.dot_white_tour);
		}else if(displayed_child==4){
			page0.setImageResource(R.drawable.dot_white_tour);
			page1.setImageResource(R.drawable.dot_white_tour);
			page2.setImageResource(R.drawable.dot_white_tour);
			page3.setImageResource(R.drawable.dot_white_tour);
			page4.setImageResource(R.drawable.dot_green_tour);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the skip text closes the tour.
		if(v==txt_skip)
			finish();
	}
}
