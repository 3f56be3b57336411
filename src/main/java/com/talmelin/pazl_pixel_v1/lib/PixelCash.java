package com.talmelin.pazl_pixel_v1.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.talmelin.pazl_pixel_v1.ux.pixel.Pole;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Класс для работы с файловым кэшем для пиксельной раскраски
 */

public class PixelCash {

    /*** Тэг для логов*/
    private final String LOG_TAG = "F_CASH";

    /*** Имя папки в которой будет происходить работа*/
    private final String FOLDER = "color";

    /*** Контекст приложения*/
    private Context context;

    /** Конструктор класса
     * @param context Контекст приложения
     */
    public PixelCash(Context context){
        this.context = context;
    }

    /**
     * Возвращает мини изображение с пазла, если он на кэше, или создает новый если файл не найден на кэше
     * @param imgId Имя файла изображения
     * @return Изображение
     */
    public Bitmap readPreviewFromId(String imgId, boolean draw) throws IOException {
        // With draw false, a cached preview is returned if present. With draw true the cache is
        // skipped and the decoded colour image is returned unsaved.
        Bitmap src = null;
        // Пытаемся инициализировать битмап
        if (!draw) try {
            //попытка отрисовки с кэша
            FileInputStream fin = new FileInputStream(getAlbumStorageDir(FOLDER) + File.separator + imgId);
            src = BitmapFactory.decodeStream(fin);
            fin.close();
        } catch (IOException e) {
        }
        // Если пришла инициализация то возвращаем ее
        if (src != null) return src;
        //  если пришел null то инициализируем загрузку данных пиксельного задания
        try {

            // The asset is XOR-encoded with its own name read as a hex key.
            byte[] bytes = Ff.getBytesAssets(context, imgId, imgId);

            //Создание битмап из assets.
            src = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            int[] p = new int[src.getWidth()*src.getHeight()];
            src.getPixels(p, 0,src.getWidth(), 0, 0, src.getWidth(), src.getHeight());

            int Y;
            if(draw){
                return src;
            }else{
                for(int i=0; i<p.length;i++){
                  // Luma weights 77+150+29 = 256, so >>> 8 divides by 256. White (255,255,255)
                  // gives 255.
                  Y = (((p[i]>>16)&0xff)*  77
                        +((p[i]>>8) &0xff)*  150
                        + (p[i]     &0xff)*  29)   >>> 8;
                    // Black becomes 10, so no preview pixel is pure 0. Color.rgb also drops the
                    // source alpha.
                    if(Y ==0) Y=10;
                    p[i] =Color.rgb(Y, Y, Y);
                }

            }

            Bitmap src2 = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap. Config.ARGB_8888);
            src2.setPixels(p, 0,src2.getWidth(), 0, 0, src2.getWidth(), src2.getHeight());
            // Saving the grey version means the next call with draw false reads it from the cache
            // instead.
            savePreview(src2, imgId);
            src = src2;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return src;
    }

    /**
     * Once the cached file is gone, the next readPoleFromId takes the calcPreview path.
     */
    public void removePreview(String imgId){
        try {

            File file = new File(getAlbumStorageDir(FOLDER) + File.separator + imgId);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cached image makes the Pole restore from it; without one it starts from calcPreview.
     * Returns null if the asset cannot be read.
     */
    public Pole readPoleFromId(String imgId){

        Bitmap src = null;
        //пытаемся загрузить сохраненное изображение из кэша
        try {

            FileInputStream fin = new FileInputStream(getAlbumStorageDir(FOLDER) + File.separator + imgId);
            src = BitmapFactory.decodeStream(fin);
            fin.close();


        } catch (IOException e) {
        }

        byte[] bytes = null;

        try {
            bytes = Ff.getBytesAssets(context, imgId, imgId);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Bitmap original = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Pole pole = new Pole(original);

        if(src!=null){
            pole.calcRestore(src);
        }else {
            pole.calcPreview();
        }
        return pole;
    }

    /**
     * Сохраняет изображение в кэш в формате PNG
     * @param src Пулученый Bitmap
     * @param imgId Имя файла
     */
    public void savePreview(Bitmap src,  String imgId){
        File file = new File(getAlbumStorageDir(FOLDER) + File.separator + imgId);
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
            src.compress(Bitmap.CompressFormat.PNG, 100, fout);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fout != null) fout.close();
            } catch (IOException ignored) {}
        }
    }

    /**
     * Метод для работы с директорией
     * @param albumName Имя поддиректории
     * @return Ссылка на file
     */
    private File getAlbumStorageDir(String albumName) {
        // Получаем путь к каталогу для документа в de=null автоматически
        // находит корневой каталог изображений
        File file = new File(context.getExternalFilesDir(
                null), albumName);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e(LOG_TAG, "Директория не создана");
            }
        }
        return file;
    }
}
