/*
 * Stores each cached object as one file, named by its key, inside a subdirectory of the
 * application's cache directory that the constructor creates. put writes the object through the
 * caller's CacheSerializer, get reads it back through one, and remove deletes the file. All three
 * are synchronized on the instance, so calls on one FileCache do not interleave. Read and write
 * errors are printed and swallowed: get then returns null and put returns normally.
 */
package com.brinedor.girls.Utils.file;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache extends Cache
{
    /**
     * Absolute directory path, set once in the constructor; each key is appended after a '/' to
     * form the entry's file path.
     */
    private String rootDir;
    
    public FileCache(Context context, String rootDirName)
    {
        rootDir = createRootDir(context,rootDirName);
    }
    
    /**
     * Creates the cache directory below the application's cache dir.
     *
     * @param context1 any context of the application
     * @param rootDirName name of the subdirectory
     * @return absolute path of the created directory
     */
    protected String createRootDir(Context context1 ,String rootDirName)
    {
        Context context = context1.getApplicationContext();
        File fileDir = context.getCacheDir();
        String rootDir = fileDir.getAbsolutePath();
        // For example, rootDirName "images" gives "<cache dir>/images"; mkdirs also creates
        // missing parents and does nothing if the directory already exists.
        rootDir = rootDir + "/" + rootDirName;
        File file = new File(rootDir);
        file.mkdirs();
        return rootDir;
    }

    /**
     *
     * @return absolute path of the cache directory
     */
    public String getFileCacheAbsoutePath()
    {
        return rootDir;
    }


    @Override
    public synchronized void remove(final String key)
    {
        final File file = new File(rootDir + "/" + key);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public synchronized Object get(final String key, CacheSerializer cacheSerializer)
    {
        File file = new File(rootDir + "/" + key);
        // A missing file means no entry and is reported as null, the same value returned when
        // reading fails.
        if(!file.exists()){
            return null;
        }

        BufferedInputStream ios = null;
        try {
            ios = new BufferedInputStream(new FileInputStream(file));
            return cacheSerializer.deserializeFromInputStream(ios);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // The stream is closed on every path, and a failing close is ignored.
            try {
                if (ios!=null) {
                    ios.close();
                    ios = null;
                }
            } catch (IOException e) {
                if (ios!=null) {
                    ios = null;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized void put(final String key, final Object obj, CacheSerializer cacheSerializer)
    {
        File file = new File(rootDir + "/" + key);
        BufferedOutputStream bfs = null;
        try {
            // createNewFile only creates the file if it is absent; the FileOutputStream below
            // truncates an existing one, so put overwrites the entry.
            file.createNewFile();
            bfs = new BufferedOutputStream(new FileOutputStream(file));
            cacheSerializer.serializeToOutputStream(bfs,obj);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e)
        {
            e.printStackTrace();
        }finally {
            try {
                if(bfs!=null){bfs.close(); bfs = null;}
            } catch (IOException e) {
                if(bfs!=null){bfs = null;}
            }
        }
    }
}
