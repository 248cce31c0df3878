/*
 * Turns News items into list rows. An item titled AD becomes a newly built banner AdView that
 * starts loading its ad. Any other item is inflated from one of two row layouts. Ion then loads
 * its image in the background, and its title, its date as text and its type label are filled in.
 * The type label gets a randomly chosen color.
 */
package com.tormelix.malayali;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class MyListAdapter extends ArrayAdapter<News> {

    private final Activity context;
    private final ArrayList<News> newsList;
    private boolean randomView;

    public MyListAdapter(Activity context, ArrayList<News> newsList,
                         boolean makeUnique){
        super(context, 0, newsList);

        this.context = context;
        this.newsList = newsList;
        this.randomView = makeUnique;

    }

    public int counter = 0;
    public boolean loaded = false;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Custom view here

        News news = newsList.get(position);

        // Items titled "AD" are placeholders for a banner ad
        if (news.getTitle().equals("AD")){
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.LARGE_BANNER);
            adView.setAdUnitId(context.getString(R.string.list_ad));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            return adView;
        }
        else {

            counter++;

            LayoutInflater inflater = context.getLayoutInflater();

            View rowView = null;



            // Every fourth position after the first uses list_2. For example, positions 4, 8 and
            // 12 use list_2, while 0 to 3 and 5 to 7 use list_1.
            if (position % 4 == 0 && position != 0){
                rowView = inflater.inflate(R.layout.list_2, null, true);
            }
            else {
                rowView = inflater.inflate(R.layout.list_1, null, true);
            }

            ImageView ivImage = rowView.findViewById(R.id.ivImage);
            TextView tvTitle = rowView.findViewById(R.id.tvTitle);
            TextView tvDate = rowView.findViewById(R.id.tvDate);
            final TextView tvType = rowView.findViewById(R.id.tvType);

            // The image loads asynchronously, so the row is returned before the picture arrives.
            Ion.with(context)
                    .load(news.getImage())
                    .intoImageView(ivImage)
                    .setCallback(new FutureCallback<ImageView>() {
                        @Override
                        public void onCompleted(Exception e, ImageView result) {

                        }
                    });

            tvTitle.setText(news.getTitle());
            tvDate.setText(Const.convertTimeToText(news.getDate()));

            tvType.setText(news.getType());

            // Math.random() lies in [0,1), so the cast yields 1 to 4 and picks one of label2 to
            // label5. For example, 0.6 gives 3.4, which becomes index 3 and label4.
            int color_index = (int) (Math.random() * 4 + 1);
            int [] colors = {
                    R.color.label1,
                    R.color.label2,
                    R.color.label3,
                    R.color.label4,
                    R.color.label5
            };
            int color_code = colors[color_index];
            tvType.setBackgroundResource(color_code);


            return rowView;
        }
    }
}
