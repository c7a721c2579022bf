/*
 * Shows the tickets of one purchase, each row with the goods name, the ticket number, the validity
 * date and a QR code. getView first asks ImageLoader to show the item's QR image address in the
 * picture view. It then generates a QR bitmap from the ticket number with EncodingHandler and,
 * when that works, sets it straight on the same view. A private helper builds the same kind of
 * code and writes it as a JPEG named after the ticket number in external storage.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.TicketDetailItem;
import cn.galdedex.imageloader.EncodingHandler;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;

import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MineTicketDetailAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TicketDetailItem> data;
    private ImageLoader imageLoader;

    public MineTicketDetailAdapter(Context context, ArrayList<TicketDetailItem> ticketList) {
        this.context = context;
        this.data = ticketList;
        imageLoader = ImageLoader.getInstance(context);
        // Configures the loader with the default shop picture and a 200 by 200 dp size, matching
        // the size of the locally generated QR code.
        imageLoader.configureImageLoader(R.mipmap.default_shoplist, Common.dip2px(context, 200),
                                         Common.dip2px(context, 200));
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder viewholder = null;
        if (null == convertView) {
            viewholder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mineticketdetail, null);
            viewholder.pic = (ImageView) convertView.findViewById(R.id.ticketdetail_item_pic);
            viewholder.name = (TextView) convertView.findViewById(R.id.ticketdetail_item_name);
            viewholder.number = (TextView) convertView.findViewById(R.id.ticketdetail_item_no);
            viewholder.endtime = (TextView) convertView.findViewById(R.id.ticketdetail_item_date);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        TicketDetailItem item = data.get(position);
        viewholder.name.setText(item.getGoodsName());
        viewholder.number.setText("券号：" + item.getTicketNo());
        viewholder.endtime.setText("有效期：" + item.getDeadLine());
        // Both sources target the same ImageView: the loaded image URL and then the generated
        // bitmap from the ticket number. If encoding throws a WriterException it is only printed,
        // and the view keeps whatever the loader supplies.
        imageLoader.displayImage(item.getQrCodeImage(), viewholder.pic);
        Bitmap bitmap = null;
        try {
            // The QR side length is 200 dp in pixels; on a screen with a density factor of 2 that
            // is 400 pixels.
            bitmap = EncodingHandler.createQRCode(item.getTicketNo(), Common.dip2px(context, 200));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (null != bitmap) {
            viewholder.pic.setImageBitmap(bitmap);
        }
        return convertView;
    }

    /**
     * 存图片到本地磁盘
     */
    private void saveQrCodePicture(String no, ImageView qr) {
        // The file goes in the external storage root as "<ticket number>.jpg". An existing file
        // with that name is deleted and created again, so a second save for the same ticket
        // replaces the first.
        File f = new File(Environment.getExternalStorageDirectory(), no + ".jpg");
        if (f.exists()) {
            f.delete();
        }
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = null;
        try {
            // The code is built again from the ticket number rather than read from the view, so
            // the saved file matches the number, not whatever image the view shows.
            bitmap = EncodingHandler.createQRCode(no, Common.dip2px(context, 200));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (null != bitmap) {
            qr.setImageBitmap(bitmap);
            // Quality 100 is the highest JPEG setting; the same bitmap is also shown in the given
            // ImageView.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            try {
                fOut.flush();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches the four child views of a ticket row.
     */
    static class Viewholder {
        private ImageView pic;
        private TextView name;
        private TextView number;
        private TextView endtime;
    }
}
