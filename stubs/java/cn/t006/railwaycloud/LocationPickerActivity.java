/*
 * Stand-in for the map screen on which a user picks a device's position; no map service can be had
 * here. A plain screen with two number fields (latitude, longitude): its button returns result code
 * 1 with type "latlng" and the two values as doubles, as DeviceConfigActivity.onActivityResult
 * expects. An empty field gets a toast and the screen stays.
 */
package cn.t006.railwaycloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class LocationPickerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText latitude = numberField("纬度");
        final EditText longitude = numberField("经度");
        Button ok = new Button(this);
        ok.setText("确定");
        layout.addView(latitude);
        layout.addView(longitude);
        layout.addView(ok);
        setContentView(layout);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String lat = latitude.getText().toString();
                String lng = longitude.getText().toString();
                if (lat.isEmpty() || lng.isEmpty()) {
                    Toast.makeText(LocationPickerActivity.this, "请输入纬度和经度", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("type", "latlng");
                data.putExtra("latitude", Double.parseDouble(lat));
                data.putExtra("longitude", Double.parseDouble(lng));
                setResult(1, data);
                finish();
            }
        });
    }

    private EditText numberField(String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        return field;
    }
}
