package com.telraren.eitvcloudapi.model.downloads;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
}
