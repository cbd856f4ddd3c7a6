package game.wolf.depressionclub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The game's start: the list of chapters. Each button opens its chapter and finishes this
 * screen, as the chapters' nazad() does the other way.
 */
public class Urovni extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urovni);

        otkritGlavu(R.id.story1, Story1.class);
        otkritGlavu(R.id.story4, Story4.class);
        otkritGlavu(R.id.story6, Story6.class);
    }

    private void otkritGlavu(int button, final Class<?> story) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Urovni.this, story));
                finish();
            }
        });
    }
}
