/*
 * Activity that only shows a single-choice dialog listing two drawable images, each row drawn by
 * the adapter from list_adapter. No item starts selected, and picking one has no effect.
 */
package it.android.mio.csbfake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

public class DialogImg extends Activity {
	/**
	 * Row view holder, cached in the row's tag so a recycled row skips findViewById.
	 */
	public class img {
		public ImageView img1;
		public ImageView img2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AlertDialog.Builder alert_img = new AlertDialog.Builder(this);
        alert_img.setSingleChoiceItems(list_adapter(this),-1, 
        		new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				} );  
        alert_img.show();
	}

	public ListAdapter list_adapter(Context context) {
		ArrayAdapter<Integer> list = new ArrayAdapter<Integer>(context,R.layout.row,
				new Integer[] {R.drawable.auricolare,R.drawable.chiama}){
			@Override
	         public View getView(int position, View convertView, ViewGroup parent) {
	             View row = convertView;
	             img holder = null;
	             // A null convertView means a new row: it is inflated with the enclosing
	             // activity's inflater, and its holder is stored as the tag. A recycled row reuses
	             // that tag.
	             if (row == null){
	            	 LayoutInflater inflater = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	            	 row = inflater.inflate(R.layout.row, null);
	            	 holder = new img();
	            	 holder.img1 = (ImageView) row.findViewById(R.id.ImageView01);
		             holder.img2 = (ImageView) row.findViewById(R.id.ImageView01);
		             row.setTag(holder);
	             }
	             else {
	            	 holder = (img)row.getTag();
	             }
	            
	             // The adapter's items are drawable ids, so the item at this position goes
	             // straight to setImageResource.
	             Integer item = getItem(position);
	    
	             holder.img1.setImageResource(item);
	             holder.img2.setImageResource(item);
	             return row;

	         }
        };
        return list;
	}

}
