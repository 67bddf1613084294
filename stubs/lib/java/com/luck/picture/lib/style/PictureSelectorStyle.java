// Stands in for PictureSelector v3's PictureSelectorStyle. Plain stand-in: the look of the library's own gallery,
// which the stand-in does not show.
package com.luck.picture.lib.style;

public class PictureSelectorStyle {
}
