/*
 * Holds one review of an ordered item: title, text, a score that starts at SCORE_GOOD, local photo
 * paths, uploaded photo URLs, and goods name, image and price for display. toString does not
 * describe the object; it returns the JSON of the nested MKOrderCommentReq. That request copies
 * the identifiers, text and score, and sends photoUrl, not photoPath, under the name
 * comment_image_list.
 */
package com.brilelia.lib.business.order.comment;

import com.brilelia.lib.utils.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MKOrderComment implements Serializable {
  /**
   * Score levels 5, 3 and 1; setScore stores any int without checking it against them.
   */
  public static int SCORE_GOOD = 5;
  public static int SCORE_ORDINARY = 3;
  public static int SCORE_BAD = 1;
  private String sku_uid;
  private String order_uid;
  private String item_uid;
  private String title = "";
  private String content = "";
  private int score = SCORE_GOOD;
  private List<String> photoPath = new ArrayList<String>();
  private String goodsImg;
  private String goodName;
  private long goodsPrice;

  private List<String> photoUrl = new ArrayList<String>();

  public String getGoodsImg() {
    return this.goodsImg;
  }

  public String getGoodName() {
    return this.goodName;
  }

  public long getGoodsPrice() {
    return this.goodsPrice;
  }

  public MKOrderComment() {
  }

  public int getScore() {
    return score;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getOrder_uid() {
    return order_uid;
  }

  public void setOrder_uid(String order_uid) {
    this.order_uid = order_uid;
  }

  public String getItem_uid() {
    return item_uid;
  }

  public void setItem_uid(String item_uid) {
    this.item_uid = item_uid;
  }

  /**
   * The contains check keeps photoPath free of equal duplicates, so adding the same path twice
   * leaves one entry.
   */
  public void addPhoto(String path) {
		if (!photoPath.contains(path)) {
			photoPath.add(path);
		}
	}

  /**
   * Removes only the first equal entry; an absent path leaves the list unchanged.
   */
  public void removePhoto(String path) {
    if (photoPath.contains(path)) {
      photoPath.remove(path);
    }
  }

  /**
   * There is no duplicate check here, unlike addPhoto.
   */
  public void addPhotoUrl(String path) {
		photoUrl.add(path);
	}

	/**
	 * Returns the live list, so edits made by callers skip the duplicate check in addPhoto.
	 */
	public List<String> getPhotoPath(){
		return photoPath;
	}

  public void setGoodsImg(String url) {
    this.goodsImg = url;
  }

  public void setGoodName(String name) {
    this.goodName = name;
  }

  public void setGoodsPrice(long price) {
    this.goodsPrice = price;
  }

	public List<String> getPhotoUrl() {
		return photoUrl;
	}

	@Override
	public String toString() {
		// The goods fields and photoPath are not in the output.
		return JSONUtil.objectToJson(new MKOrderCommentReq(this));
	}

  public static class MKOrderCommentReq {
    private String order_uid;
    private String item_uid;
    private String title = "";
    private String content = "";
    private int score = SCORE_GOOD;
    private List<String> comment_image_list;
    private String sku_uid;

    public MKOrderCommentReq(MKOrderComment comment) {
      this.order_uid = comment.order_uid;
      this.item_uid = comment.item_uid;
      this.title = comment.title;
      this.content = comment.content;
      this.score = comment.score;
      // Shares the photoUrl list instead of copying it.
      this.comment_image_list = comment.photoUrl;
      this.sku_uid = comment.sku_uid;
    }
  }

  /**
   * Throws IndexOutOfBoundsException unless 0 <= position < the size of photoPath.
   */
  public String getPhoto(int position) { return photoPath.get(position); }

  public void setSku_uid(String sku_uid) {
    this.sku_uid = sku_uid;
  }

  public String getSku_uid() {
    return sku_uid;
  }
}
