/*
 * Lists the audio recordings in the record folder on external storage and orders them newest
 * first. getRecordFiles keeps each plain file whose name isRecording accepts, then sorts the names
 * with the compare comparator. isRecording requires a "_" and a "." in the name and an extension
 * that the platform MIME map reports as audio. The comparator expects names shaped as
 * number_millis.extension.
 */
package com.telrovik.utility;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.application.RecorderApp;
import com.pridevik.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Recordings 
{
    private final String TAG = Recordings.class.getName();
    
    /**
     * Sort recordings with the latest first
     */
    Comparator<String> compare = new Comparator<String>()
    {
        @Override
        public int compare(String lhs, String rhs) 
        {
            // Splitting on "_" or "." turns "5551234_1400000000000.3ga" into three parts, with the
            // timestamp at index 1.
            String[] lhsSplit = lhs.split("[_.]");
            // Should be 3
            // "Mobile_Number", "created_date", "format"
            
            String[] rhsSplit = rhs.split("[_.]");
            
            int result = 0;
            
            // Timestamps are compared as text and negated so later ones sort first; this matches
            // numeric order only when both have the same digit count.
            if(lhsSplit.length == 3 && rhsSplit.length == 3)
            {
                // Compare the date
                result = -1 * lhsSplit[1].compareToIgnoreCase(rhsSplit[1]);
            }
            else
            {
                // Invalid record
                Logger.e(TAG, "compare.compare() : Not a valid recording");
                
                // Names that don't split into three parts fall back to ascending case-insensitive
                // order.
                result = lhs.compareToIgnoreCase(rhs);
            }
            
            return result;
        }
    };
    
    public Recordings()
    {
        
    }
    
    public ArrayList<String> getRecordFiles()
    {
        ArrayList<String> recordFilesList = null;
        
        // Get record folder
        File filepath = Environment.getExternalStorageDirectory();

        File recordFolder = new File(filepath + File.separator + RecorderApp.recordFolder);
        
        // listFiles gives null when the folder is missing or unreadable, so the method then
        // returns null rather than an empty list.
        File[] recordFiles = recordFolder.listFiles();

        if(recordFiles != null)
        {
            recordFilesList = new ArrayList<String>(recordFiles.length);
            
            for(int counter = 0; counter < recordFiles.length; counter++)
            {
                if(!recordFiles[counter].isDirectory())
                {
                    String filePath = recordFiles[counter].getName();
                    
                    if(isRecording(filePath))
                    {
                        recordFilesList.add(filePath);
                    }
                }
            }
            
            // Sort
            Collections.sort(recordFilesList, compare);
        }
        
        return recordFilesList;
    }
    
    /**
     * Check given file is recording file?
     * 
     * @param fileName
     * @return true if the file is an audio recording, else false
     */
    public boolean isRecording(final String fileName)
    {
        boolean isRecord = false;
        
        // Only names that fail these checks are logged; names rejected by the MIME check below
        // return false silently.
        if(fileName != null && !fileName.trim().equals("")
                && fileName.contains(".") && fileName.contains("_"))
        {
            // The extension is taken after the last dot, so "a_b." yields an empty extension and
            // is rejected.
            String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
            
            if(extension != null && !extension.equals(""))
            {
                try
                {
                    MimeTypeMap mime = MimeTypeMap.getSingleton();

                    String fileType = mime.getMimeTypeFromExtension(extension);
                    
                    if(fileType != null && fileType.toLowerCase().contains("audio"))
                    {
                        isRecord = true;
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            Logger.w(TAG, fileName + " is not a recording file");
        }
        
        return isRecord;
    }
}
