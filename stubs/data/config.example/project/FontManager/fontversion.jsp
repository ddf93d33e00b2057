{"versionCode":"2","txt":"新字体上线啦：甜美字体、清新字体"}
