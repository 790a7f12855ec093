package com.teltario.ia.asusapp.Phone.Products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ItemClickAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of product tiles (a name and a picture each); the subclass binds the row's keys.
 */
public abstract class ProductAdapterBase extends ItemClickAdapter {
    protected final ArrayList<HashMap<String, String>> data;
    protected final ArrayList<HashMap<String, String>> items;
    public final ImageLoader imageLoader;

    public ProductAdapterBase(Context context, ArrayList<HashMap<String, String>> data) {
        this.data = data;
        this.items = data;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, parent, false));
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView nameView;
        public final ImageView imageView;
        public final ProgressBar progressBar;
        public final ProgressBar loadingView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.ItemText);
            nameView = nameText;
            imageView = (ImageView) itemView.findViewById(R.id.loadImage_productmain);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb);
            loadingView = progressBar;
        }
    }
}
