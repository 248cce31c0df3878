/*
 * Plain holder for one news item's string fields; getImage prepends the portal's base address to
 * the stored relative image path, while every other getter returns its field unchanged.
 */
package com.tormelix.malayali;

public class News {
    String id,title,news,image,date,type,tags,link;
    public News(String id,String title,String news,String image,String date,String type,String tags,String link){
        this.id=id;this.title=title;this.news=news;this.image=image;
        this.date=date;this.type=type;this.tags=tags;this.link=link;
    }

    public  String getId(){return id;}
    public  String getTitle(){return title;}
    public  String getNews(){return news;}
    public  String getImage(){return "http://news-portal.example/"+image;}
    public  String getDate(){return date;}
    public  String getType(){return type;}
    public  String getTags(){return tags;}
    public  String getLink(){return link;}
}
