package com.example.david.drawtest.cameraX
