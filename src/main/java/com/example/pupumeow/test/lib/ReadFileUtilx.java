/*
 * Collects the image files in one folder, leaving out any whose name contains "cover", and returns
 * their paths sorted. getImagesFromSDx also stores the folder in the static Curriculum and the
 * sorted array in the static FolderPath. The instance getters return those statics, so every
 * instance sees whatever the most recent listing stored. isImageFile decides what counts as an
 * image by file extension.
 */
package com.example.pupumeow.test.lib;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReadFileUtilx {
    /**
     * These statics are shared by every caller, and the last listing that reaches them overwrites
     * them. FolderPath stays null until a listing finds at least one file.
     */
    public static String[] FolderPath=null;
    public static String Curriculum=null;
    public static String CurriculumPath=null;
    /**
     * 讀取圖片屬性：文件路徑+名稱
     *
     * @param tmplatePath 圖片所在資料夾
     *
     * @return 排序後的圖片路徑
     */
    public static List<String> getImagesFromSDx(String tmplatePath) {
        List<String> imageList = new ArrayList<String>();
        List<String> imageListSort = new ArrayList<String>();// 排序使用
        String imgcover="cover";//課程封面
        Environment.getExternalStorageDirectory().getAbsolutePath();
        File f = new File(tmplatePath);
        // When external storage is not MEDIA_MOUNTED, nothing is listed, the statics are left
        // unchanged and the empty list is returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Curriculum=tmplatePath;
            File[] files = f.listFiles();

            // listFiles gives null for a missing or unreadable folder; both that and an empty
            // folder return the empty list, and FolderPath then keeps its earlier value.
            if (files == null || files.length == 0) return imageList;
            else {
                String[] Listimage;
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];

                    // Any file whose name contains "cover" is skipped. Only the file name is
                    // checked, so the folder part does not matter.
                    if (isImageFile(file.getPath()) && file.getName().indexOf(imgcover)<0) {
                        imageListSort.add(file.getPath());
                    }
                }
                Listimage=new String[imageListSort.size()];//準備陣列內容

                for(int i=0;i<imageListSort.size();i++)
                {
                    Listimage[i]=imageListSort.get(i);

                }

                // The sort compares full paths as strings; because they share the folder prefix,
                // order follows file name, so "img10.png" sorts before "img2.png".
                Arrays.sort(Listimage);// 執行排序檔案名稱
                FolderPath=Listimage;// 資料傳出區域變數
                for(int x=0;x<Listimage.length;x++)
                {
                    imageList.add(Listimage[x]);//準備輸出

                }
                return imageList;

            }
        }
        return imageList;
    }

    /**
     * 測試文件類型，是否為圖片
     * @param fName
     * @return
     */
    public static boolean isImageFile(String fName) {
        boolean re;
        // 获取扩展名
        String fileEnd = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        if (fileEnd.equals("jpg") || fileEnd.equals("gif")
                || fileEnd.equals("png") || fileEnd.equals("jpeg")
                || fileEnd.equals("bmp")) {
            re = true;
        } else {
            re = false;
        }
        return re;
    }

    public String[] getFolderPath() {
        return FolderPath;
    }

    public String getCurriculum() {
        return Curriculum;
    }


}
