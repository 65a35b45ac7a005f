/*
 * Keeps the wallpaper's settings in one shared object: two RGB colors, hex count, speed, screen
 * size, a shape choice and a frame delay. Some setters map a raw choice first, turning a speed
 * percent into a fraction or a list index into a shape line or delay. getHexFragment builds the
 * fragment shader by splicing the chosen shape line between two fixed halves, so a new shape shows
 * only in shaders built from a later call. MyGLRenderer3 reads getFpsCap as milliseconds to wait
 * between frames.
 */
package com.teltario.LiveWallpaperHex;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Shaders  {
    /**
     * Shared instance, created by the first getInstance call and returned by every later one.
     */
    private static Shaders instance ;
    /**
     * getColor1 returns this array itself while no color is set, so writing into the returned
     * array changes the default.
     */
    private float[] defaultColor1 = {0f , 0f  , 0.85f};
    private float[] defaultColor2= {0.85f , 0.85f  ,0f };
    /**
     * Empty until setColor1 runs; getColor1 reads only its first three entries.
     */
    private List<Float> color1 = new ArrayList<>();
    private List<Float> color2 = new ArrayList<>();
    private int shader;
    private int hexCount = 10;
    /**
     * Fraction form of a percentage; setSpeed(50) gives this default of 0.5.
     */
    private float speed = 0.5f;
    private int deviceScreenWidth;
    private int deviceScreenHeight;
    /**
     * Delay in milliseconds between frames as MyGLRenderer3 uses it; 35 ms caps drawing near 1000
     * / 35 ≈ 28 frames per second, and matches setFpsCap id 1.
     */
    private int fpsCap = 35;
    /**
     * Each variant defines the anim value that secondHalfShader thresholds: hc.y is 0.5 minus the
     * hex distance within the cell and hc.zw is the cell id, so the sine phase shifts per cell as
     * iTime runs at rate aniS. Variants differ only in how the two id parts combine.
     */
    private String shapeChange1 = " float anim = hc.y*(sin(hc.z+hc.w+iTime*aniS)+0.8); ";
    private String shapeChange2 = " float anim = hc.y*(sin(hc.z-hc.w+iTime*aniS)+0.8); ";
    private String shapeChange3 = " float anim = hc.y*(sin(abs(hc.z)+abs(hc.w)+iTime*aniS)+0.8);";
    private String shapeChange4 = " float anim = hc.y*(sin(abs(hc.z)-abs(hc.w)+iTime*aniS)+0.8);";
    private String shapeChange5 = " float anim = hc.y*(sin(abs(hc.z)*abs(hc.w)+iTime*aniS)+0.8);";
    private String shapeChanger = shapeChange1;


    private Shaders (){

    }

    public static Shaders getInstance(){
        if (instance == null){
            instance = new Shaders();
        }
        return instance;
    }

    /**
     * Ids 0 to 4 select the five shape lines in order; any other id leaves the current choice
     * unchanged.
     */
    public void setShapeChanger(int id){
        Log.i("TAG", "setShapeChanger: id "+id);
        switch (id) {
            case 0:
                shapeChanger = shapeChange1;
                break;
            case 1:
                shapeChanger = shapeChange2;
                break;
            case 2:
                shapeChanger = shapeChange3;
                break;
            case 3:
                shapeChanger = shapeChange4;
                break;
            case 4:
                shapeChanger = shapeChange5;
                Log.i("TAG", "setShapeChanger: "+shapeChanger);
                break;
        }
    }

    /**
     * The first half ends by declaring hc and the second half starts by reading anim, so the
     * result compiles only with a middle line that defines anim.
     */
    public String getHexFragment(){
        Log.i("TAG", "getHexFragment: get  "+shapeChanger);
        return firstHalfShader+shapeChanger+secondHalfShader;
    }

    public String getHexVertex(){
        return HEX_VERTEX;
    }

    /**
     * Passes each vertex position through untouched and forwards its texture coordinate to the
     * fragment stage.
     */
    private String HEX_VERTEX = "attribute vec4 vPosition;" +
            "attribute vec2 a_TexCoordinate; " +
            "varying   vec2 v_TexCoordinate;   void main() {" +
            " gl_Position = vPosition;" +
            "v_TexCoordinate = a_TexCoordinate;"  +
            "}" ;

    // Fragment shader is split so the selected shape line can be inserted between both halves
    private String firstHalfShader = "precision highp float;"
            +"uniform vec3 bgc;"
            +"uniform vec3 fgc;"
            +"uniform float aniS ;"
            +"uniform int hexNum ;"
            +"uniform int screenW;"
            +"uniform int screenH;"
            +"uniform float iTime;"
            +  "uniform sampler2D u_Texture;"
            +  "uniform sampler2D u_TextureNoise;"
            +  "varying vec2 v_TexCoordinate; "
            +"vec3 hsv2rgb(vec3 c){ "
            +"vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);"
            +" vec3 p = abs(fract(c.xxx + K.xyz) * 6.0 - K.www);"
            + "    return c.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), c.y);"
            + "}"
            +"vec2 rotateUV(vec2 v, float a) {"
            +"float s = sin(a);"
            +"float c = cos(a);"
            +"mat2 m = mat2(c, -s, s, c);"
            +"return m * v;"
            +"}"
            +"float rgb2g(vec3 c ){ "
            +"   return (c.r+c.b+c.g)/3.;"
            +"}"
            +"float hexDist(vec2 p){ "
            +"   p = abs(p); "
            +"    float c = dot(p,normalize( vec2(1.,1.7320) ));"
            +"    return max(c , p.x);"
            +"}"
            +"vec4 hexCoord(vec2 uv){"
            +"  "
            +"      vec2 r = vec2(1.,1.7320);"
            +"        vec2 h = r*0.5;"
            +"        vec2 a = mod(uv,r)-h;"
            +"        vec2 b = mod(uv-h,r)-h;"
            +"        vec2 gv ;"
            +"        if(length(a)<length(b))"
            +"            gv=a;"
            +"        else "
            +" gv=b;"
            +"    float y = 0.5-hexDist(gv);"
            +"    vec2 id = uv-gv;"
            +"        return vec4(gv.x, y ,id.x ,id.y);"
            +"}"
            +"void main( ){ "
            +"   vec2 res = vec2(screenW,screenH); "
            +"   vec2 uv = (gl_FragCoord.xy-0.5*res)/res.y ; "
            +"   vec2 ov = uv ;     vec3 col = vec3(0.,0.,0.) ; "
            +"   uv*=float(hexNum);   "
            +"  vec2 hv = hexCoord(uv).xy ;"
            +"    vec4 hc = hexCoord(uv) ;";

    /**
     * c rises from 0 to 1 as anim goes from 0.05 to 0.1; pixels where c beats the mirrored step
     * take the gray level tinted by fgc, those below it take flat bgc, and ties keep plain gray.
     */
    private String secondHalfShader = "    float c = smoothstep(0.05,0.1,anim);"
            +"   vec3 color = vec3(c,c,c);"
            +"   if(c > smoothstep(0.1,0.05,anim) ){"
            +"   color *= fgc ;"
            +"   }"
            +"   if(c < smoothstep(0.1,0.05,anim)){"
            +"   color = bgc ;"
            +"   }"
            +"    gl_FragColor = vec4(color,1.);" +"}";


    /**
     * Copies every value given, but getColor1 reads exactly three, so a non-empty array shorter
     * than three makes getColor1 throw IndexOutOfBoundsException.
     */
    public void setColor1(float[] color1){
        this.color1.clear();
        for (int i = 0 ; i < color1.length ; i++ ){
            this.color1.add(color1[i]);
        }
    }

    /**
     * An empty list returns the default array itself; otherwise a new three-element array is built
     * from the list.
     */
    public float[] getColor1(){
        if (color1.size() == 0){
          return defaultColor1;
        }else {
            float[] color1 = new float[3];
            for (int i = 0 ; i< 3 ; i++){
                color1[i] = this.color1.get(i);
            }
        return color1;
        }

    }

    public void setColor2(float[] color2){
        this.color2.clear();
        for (int i = 0 ; i < color2.length ; i++ ){
            this.color2.add(color2[i]);
        }
    }

    public float[] getColor2(){
        if (color2.size() == 0){
            return defaultColor2;
        }else {
            float[] color2 = new float[3];
            for (int i = 0 ; i< 3 ; i++){
                color2[i] = this.color2.get(i);
            }
            return color2;
        }

    }

    public void setHexCount(int hexCount){
        this.hexCount = hexCount;
    }

    public int getHexCount(){
        return hexCount;
    }

    /**
     * Takes a whole percentage; dividing by 100f keeps the fraction, so 75 becomes 0.75 rather
     * than integer 0.
     */
    public void setSpeed(int speed){
        this.speed = speed/100f;
    }

    public float getSpeed(){
        return speed;
    }

    public void saveShaderId(int id){
        shader = id;
    }

    public int getShader(){
      return shader;
    }

    public void setDeviceScreenWidth(int width){
        deviceScreenWidth = width;
    }
    public void setDeviceScreenHeight(int height){
        deviceScreenHeight = height;
    }
    public int getDeviceScreenWidth(){
        return deviceScreenWidth;
    }
    public int getDeviceScreenHeight(){
        return deviceScreenHeight;
    }

    /**
     * Maps a list index to a frame delay in milliseconds, from 60 for id 0 down to 15 for id 4, so
     * higher ids draw faster; 15 ms allows about 66 frames per second. Other ids keep the previous
     * delay.
     */
    public void setFpsCap(int id){
        switch (id){
            case 0:
                fpsCap= 60;
                break;
            case 1:
                fpsCap = 35;
                break;
            case 2:
                fpsCap = 25;
                break;
            case 3:
                fpsCap = 20;
                break;
            case 4:
                fpsCap = 15;
                break;
        }
    }

    public long getFpsCap(){
        return fpsCap;
    }
}
