/*
 * Renders a coloring result. compile loads the asset picture, decoding it with its own name as
 * key, copies the color grid, and hands both to a FloodFillThread on a new thread together with
 * two callbacks. The first callback writes the thread's result image to the PazleCash cache under
 * the same name, then calls the optional OnPostAfter listener. The second shows a short toast. The
 * listener is read when the callback runs, so it can be set any time before the fill finishes.
 */
package com.talmelin.pazl_pixel_v1.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.talmelin.pazl_pixel_v1.lib.dto.PixItem;
import com.talmelin.pazl_pixel_v1.lib.fill.FloodFillThread;

import java.io.IOException;
import java.util.List;

public class PzlCompileImage {

    private Context context;
    /**
     * It is kept as a field so the callback can fetch the finished image from it after the thread
     * is started.
     */
    private FloodFillThread ffthread;
    private OnPostAfter onPostAfter;

    public PzlCompileImage(Context context){
        this.context = context;
    }

    public void setOnPostAfter(OnPostAfter onPostAfter) {
        this.onPostAfter = onPostAfter;
    }

    public void compile(final String imgName, int[][] color, List<PixItem> pixItems, boolean full){
        //Загружаем исходное изображение
        Bitmap src = null;
        try {
            byte[] bytes = Ff.getBytesAssets(context, imgName, imgName);
            // If reading fails, src stays null and is passed to the thread as null.
            src = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A copy, so that the VIP marks below stay out of the caller's grid, which it saves.
        color = color.clone();
        // clone() on the outer array copies only row references, so each row is cloned as well.
        for (int k = 0; k < color.length; k++) color[k] = color[k].clone();

        // This assumes a square grid and at least that many pixItems. Item i maps to color[i %
        // n][i / n], for example n = 4 and i = 6 gives color[2][1].
        int sizeMatrix = color.length * color.length;

        //Если не полная версия не раскрашивать VIP
        for(int i =0; i<sizeMatrix;i++){
            int xx = i % color.length;
            int yy = i / color.length;
            // Unfilled VIP cells are set to 2 unless full is true.
            if(pixItems.get(i).vip && (color[xx][yy] == 0) && !full) color[xx][yy] = 2;
        }


        Runnable callback = new Runnable() {
            @Override
            public void run() {
                PazleCash pc = new PazleCash(context);
                pc.writeCachePzl(imgName, ffthread.getResultImg());
                if(onPostAfter!=null){
                    onPostAfter.onPostAfter();
                }
                System.gc();
            }
        };
        Runnable callbackError = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "Ошибка памяти", Toast.LENGTH_SHORT).show();
            }
        };

        ffthread = new FloodFillThread(
                context,
                callback,
                callbackError,
                src,
                color
        );
        new Thread(ffthread).start();
    }

    public interface OnPostAfter{
        void onPostAfter();
    }
}
