/*
 * Evaluates one coordinate of a quadratic Bézier curve; t=0 returns P0 and t=1 returns P2.
 */
package com.demo.cleanlib.utils;

public class BezierUtils {
    /**
     * 计算二次公式的函数值,P0是起点 P1是控制点 P2是终点
     */
    public static float quadraticBezier(float P0, float P1, float P2, float t) {
        return (1 - t) * (1 - t) * P0 + 2 * t * (1 - t) * P1 + t * t * P2;
    }
}
