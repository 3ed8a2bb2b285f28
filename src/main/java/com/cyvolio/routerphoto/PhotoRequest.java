/*
 * Holds a photo and the target width and height for one thumbnail request.
 */
package com.cyvolio.routerphoto;

public class PhotoRequest {
  int height;
  PhotoInfo photo;
  int width;

  public PhotoRequest()
  {
  }
}
