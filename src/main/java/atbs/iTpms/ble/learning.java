package atbs.iTpms.ble;

import android.os.Bundle;
import android.view.View;

/**
 * Instructions for learning sensor IDs, opened from the ID page's info button; learnreturn
 * closes it.
 */
public class learning extends AtbsBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learning);
		findViewById(R.id.learnreturn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
