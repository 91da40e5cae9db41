package atbs.iTpms.ble;

import android.os.Bundle;
import android.view.View;

/**
 * Accessories screen, opened from the home screen's main2acc button; accreturn closes it.
 */
public class accinfo extends AtbsBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accessories);
		findViewById(R.id.accreturn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
