/*
 * Turns an HTML string into an offline copy on disk. It writes index.html, then decodes each
 * inline data:image img to a full-size file under origin. Each of those is compressed into a
 * 500x500-bounded JPEG beside index.html, and the src is rewritten before the page is saved again.
 * The work is wrapped in an Observable that emits the index.html path once. All output lives in
 * one outline_html directory that each new instance wipes and clearCache deletes.
 */
package com.welriza.app.function.outline_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.welriza.app.util.FileUtil;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.StorageUtil2;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import rx.Observable;
import rx.Subscriber;

public class OutlineImageHandle {

    private Context context;
    private final String outputDir;
    /**
     * Holds the parse result of the latest processHtml call; each call replaces it.
     */
    private Document document;

    public OutlineImageHandle(Context context) {
        this.context = context;
        // Every new instance deletes whatever a previous one left in outline_html and starts with
        // an empty directory. mkdir creates only the last level, so the storage path itself must
        // already exist.
        outputDir = StorageUtil2.getStoragePath(context) + "/outline_html";
        File file = new File(outputDir);
        if (!file.exists()) {
            file.mkdir();
        } else {
            FileUtil.deleteRecursively(file);
            file.mkdir();
        }
    }

    private String writeTextFile(String stringContent, String outputDir, String fileName) throws IOException {
        File indexHtmlFile = new File(outputDir, fileName);
        if (!indexHtmlFile.exists()) {
            indexHtmlFile.createNewFile();
        }
        byte[] contentInBytes = stringContent.getBytes(Charset.forName("UTF-8"));
        // FileOutputStream truncates an existing file, so a second write with the same name
        // replaces its content.
        FileOutputStream fop = new FileOutputStream(indexHtmlFile);
        fop.write(contentInBytes);
        fop.close();
        return indexHtmlFile.getAbsolutePath();
    }

    private File writeBase64ImageFile(String base64, String outDir, String fileName) throws Exception {
        // Decoding starts after the base64, marker, which is 7 characters long. If the marker is
        // missing, indexOf gives -1 and decoding starts at index 6.
        byte[] decodedString = Base64.decode(
                base64.substring(base64.indexOf("base64,") + 7),
                Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        File file = new File(outDir, fileName);
        FileOutputStream fos = new FileOutputStream(file);
        // If the bytes are not a decodable image, decodeByteArray returns null and this line
        // throws; processHtml turns that into onError. PNG is lossless, so the quality value has
        // no effect.
        decodedByte.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        return file;
    }

    public void clearCache() {
        // Removes the directory itself, not only its contents. Later writes into it then throw,
        // and processHtml reports that through onError.
        if (outputDir != null) {
            File file = new File(outputDir);
            if (file.exists()) {
                FileUtil.deleteRecursively(file);
            }
        }
    }


    /**
     * Nothing runs until subscription, and the work happens on whatever thread the subscriber
     * uses. It emits one path and completes, or calls onError on any exception.
     */
    public Observable<String> processHtml(final String html) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    //将网页内容写入文本文件
                    String indexHtmlPath = writeTextFile(html, outputDir, "index.html");
                    //使用Jsoup解析网页内容
                    document = Jsoup.parse(html, "UTF-8");
                    //获取所有图片
                    ArrayList<Element> imgList = document.select("img");
                    if (imgList != null && imgList.size() > 0) {

                        //遍历解析出的网页的所有img元素
                        for (int i = 0; i < imgList.size(); i++) {
                            //过滤img元素中的属性：src，并判断其值是否以 data:image/ 开头
                            String imgSrc = imgList.get(i).attr("src");
                            if (imgSrc.startsWith("data:image/")) {
                                //将图片还原写到 outline_html/origin 目录中
                                String outDir = outputDir + "/origin";
                                File originDirFile = new File(outDir);
                                if (!originDirFile.exists()) {
                                    originDirFile.mkdir();
                                }
                                //以图片在原文中的序号命名文件
                                File imgOriginFile = writeBase64ImageFile(imgList.get(i).attr("src"), outDir, i + ".jpg");

                                //压缩图片并存放到 outline_html 目录
                                File imgCompressorFile = new Compressor.Builder(context)
                                        .setMaxWidth(500.0f)
                                        .setMaxHeight(500.0f)
                                        .setQuality(75)
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                        .setDestinationDirectoryPath(outputDir)
                                        .build()
                                        .compressToFile(imgOriginFile);
                                LogUtil.debug("压缩完成  file: " + imgCompressorFile.getAbsolutePath() + imgCompressorFile.getName());

                                // The element now points at a name relative to index.html and
                                // keeps the uncompressed original's location in a separate
                                // absolute_path attribute.
                                imgList.get(i).attr("src", i + ".jpeg");
                                imgList.get(i).attr("absolute_path", imgOriginFile.getAbsolutePath());
                            }

                        }
                        // Overwrites the earlier index.html with the rewritten document, so the
                        // emitted path leads to the new content. With no img elements, the first
                        // write stands.
                        writeTextFile(document.html(), outputDir, "index.html");
                    }
                    // 回调
                    subscriber.onNext(indexHtmlPath);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }
}
