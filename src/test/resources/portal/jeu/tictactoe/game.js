document.getElementById("board").textContent = "X O X";
