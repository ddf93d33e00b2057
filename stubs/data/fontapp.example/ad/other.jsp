[{"id":"1","key":"fdsafsa","word":"精品应用推荐","to_url":"http://fontapp.example/ad/app.jsp","bg_type":"1","bg_color":"#336699"}]
