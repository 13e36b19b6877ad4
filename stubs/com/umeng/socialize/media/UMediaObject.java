// Stand-in for the Umeng social SDK (sign-in and share service): what setShareMedia takes.
package com.umeng.socialize.media;

public interface UMediaObject {
}
