package com.talmelin.pazl_pixel_v1.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Класс для работы с файловым кэшем
 */

public class PazleCash {

    /*** Тэг для логов*/
    private final String TAG = "lol";

    /*** Имя папки в которой будет происходить работа*/
    private final String FOLDER = "pazl";

    /*** Контекст приложения*/
    private Context context;

    /** Конструктор класса
     * @param context Контекст приложения
     */
    public PazleCash(Context context){
        this.context = context;
    }

    /**
     * Возвращает изображение пазла из кэша, а если его нет - фоновое изображение из assets
     * @param imgBg Имя файла изображения
     * @param setka Размерность сетки
     * @return Изображение
     */
    public Bitmap readPzlImg(String imgBg, int setka){
        // Returns the cached puzzle if present, otherwise the grid background asset. It can return
        // null when neither loads.
        Bitmap src = null;

        try {
            //попытка отрисовки с кэша
            FileInputStream fin = new FileInputStream(getAlbumStorageDir(FOLDER) + File.separator + imgBg);
            src = BitmapFactory.decodeStream(fin);
            fin.close();
        } catch (IOException e) {
        }

        if (src != null) return src;

        String bgimg = "";
        // Only grid sizes 3 and 4 have a background asset.
        switch (setka){
            case 3: bgimg = "3x3bg.png"; break;
            case 4: bgimg = "4x4bg.png"; break;
        }

        try (InputStream in = context.getAssets().open(bgimg)) {
            //попытка отрисовки с assets если файл не был найден в кэше
            src =BitmapFactory.decodeStream(in);
        } catch (IOException e) {

        }

        return src;
    }

    /**
     * Сохраняет пазл в кэш в формате PNG
     * @param imgBg Имя файла
     * @param bitmap Сохраняемое изображение
     */
    public void writeCachePzl(String imgBg,  Bitmap bitmap){


        // Overwrites any earlier cache file with the same name.
        File file = new File(getAlbumStorageDir(FOLDER) + File.separator + imgBg);
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fout != null) fout.close();
            } catch (IOException e) {}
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
        // A failed mkdirs is only logged; later opens of files in it then fail and are caught by
        // the callers.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e(TAG, "Директория не создана");
            }
        }

        return file;
    }
}
