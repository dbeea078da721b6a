/*
 * A text row that uses the title-row list layout for its title.
 */
package com.kr4.kr4lib.listrows;

import com.kr4.kr4lib.R;

public class TitleRow extends TextRow{

	public TitleRow(String title) {
		super(title);
	}  
    
	@Override
	public int getLayoutID()
	{
		return R.layout.listrow_title_row;
	}

}
