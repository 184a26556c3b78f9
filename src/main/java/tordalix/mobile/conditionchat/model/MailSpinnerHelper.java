/*
 * Wraps a Spinner filled from the mail string array, records the chosen position and calls a
 * SelectionListener on each selection.
 */
package tordalix.mobile.conditionchat.model;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import tordalix.mobile.conditionchat.R;

public class MailSpinnerHelper {
	
	private String mailItems[];
	private Spinner spinner;
	
	private int selectedIndex = 0;
	
	private String selectedText;
	
	SelectionListener selectionListener = null;
	
	public interface SelectionListener {
		public void onSelected();
	}
	
	public MailSpinnerHelper(Context ctx, Spinner sp)
	{
		spinner = sp;
		
		mailItems = ctx.getResources().getStringArray(R.array.mail);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		    {
		    	selectedIndex = position;
		    	
		    	// There is no null check, so setSelectionListener must be called before the
		    	// spinner reports any selection, including the first one it may report after
		    	// setAdapter.
		    	selectionListener.onSelected();
		    }
		
		    public void onNothingSelected(AdapterView<?> parent) 
		    {
		    	
		    }
		});
		
		// 리스트 연결
		ArrayAdapter<String> mail_adapter = new ArrayAdapter<String>(ctx,
				R.layout.spinner_layout, mailItems);
		
		mail_adapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
		spinner.setAdapter(mail_adapter);
	}
	
	public String getSelectedMail()
	{
		// selectedIndex starts at 0, so this returns the first mail item before any selection.
		return mailItems[selectedIndex];
	}
	
	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public void setSelectionListener(SelectionListener sl)
	{
		selectionListener = sl;
	}
	
}
