/*
 * Full-screen swipeable gallery of the image URLs passed in the "imageUrl" extra, with a circle
 * indicator bound to the pager.
 */
package to.lookup.lookupto.views.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import to.lookup.lookupto.R;
import to.lookup.lookupto.views.adapter.ProductImageAdapter;

public class ImageViewer extends AppCompatActivity {

    ViewPager pager;
    CircleIndicator indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);

        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);

        ArrayList<String> images = getIntent().getExtras().getStringArrayList("imageUrl");

        // The adapter receives the list as given, which may be null. The pager is set visible only
        // when at least one URL exists; otherwise it keeps the visibility its layout sets.
        ProductImageAdapter adapter = new ProductImageAdapter(this,images, 0, false);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        if(images != null && images.size()>0){
            pager.setVisibility(View.VISIBLE);
        }

    }
}
