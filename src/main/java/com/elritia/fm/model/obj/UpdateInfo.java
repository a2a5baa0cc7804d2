package com.elritia.fm.model.obj;

public class UpdateInfo extends UXpXdXaXtXe {
}
