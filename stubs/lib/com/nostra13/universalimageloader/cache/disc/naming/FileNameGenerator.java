// Stand-in for the image-loading library the code was written against (a fork of
// Universal Image Loader whose option members no served version has): names a cached file
// after an image uri.
package com.nostra13.universalimageloader.cache.disc.naming;

public interface FileNameGenerator {
    String generate(String imageUri);
}
